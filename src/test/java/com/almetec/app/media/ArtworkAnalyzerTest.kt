/*
 * Runs ArtworkAnalyzer.analyze on files written into the app's files directory and checks the
 * report fields for PDF, SVG, PSD, legacy AI, TIFF, PNG and WebP input. Some inputs are minimal
 * hand-made byte strings that only a header reader can handle. Others are real images that decode
 * to pixels, so both the header-only route and the decode route are covered.
 */
package com.almetec.app.media

import android.graphics.Bitmap
import com.almetec.app.TestFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** Each format's path through ArtworkAnalyzer, from the picked file to its report. */
@RunWith(RobolectricTestRunner::class)
class ArtworkAnalyzerTest {

    private fun analyze(name: String, bytes: ByteArray) =
        ArtworkAnalyzer.analyze(RuntimeEnvironment.getApplication(), TestFiles.write(name, bytes))

    @Test
    fun pdfIsReportedFromItsPageBoxesWhenTheRendererRefuses() {
        // Two /Type /Page objects give the page count. 595.28 × 841.89 pt at 72 pt per inch is 210
        // × 297 mm, and the DeviceCMYK entry triggers the CMYK warning. The renderer cannot open
        // the file here, so the verdict stays UNKNOWN and the size comes from the MediaBox.
        val r = analyze("flyer.pdf", """%PDF-1.4
            1 0 obj << /Type /Page /MediaBox [0 0 595.28 841.89] >> endobj
            2 0 obj << /Type /Page /MediaBox [0 0 595.28 841.89] >> endobj
            3 0 obj << /ColorSpace /DeviceCMYK >> endobj""".toByteArray())
        assertEquals(listOf(FileKind.PDF, Verdict.UNKNOWN, true, 2), listOf(r.kind, r.verdict, r.vector, r.pages))
        assertEquals("210 × 297 mm", r.sizeLine)
        assertEquals("vector", r.dpiLine)
        // A4-sized artwork is reported as fitting both A4 and A3.
        assertEquals(listOf("A4 ✓", "A3 ✓"), r.fits(0f).map { ReportText.fitChip(it) })
        assertEquals(listOf(ArtworkAnalyzer.W_CMYK,
            "The phone\u2019s PDF renderer could not open this file (no PDF renderer on this host).",
            "2 pages / artboards \u2014 only the first was checked."), r.warnings)
    }

    @Test
    fun svgSizeComesFromTheRootElement() {
        // The width 100mm and height 2in attributes set the size rather than the viewBox; 2 in is
        // 50.8 mm.
        val mm = analyze("logo.svg", """<?xml version="1.0"?>
            <svg xmlns="http://www.w3.org/2000/svg" width="100mm" height="2in" viewBox="0 0 10 10">
            <rect x="1" y="1" width="8" height="8"/></svg>""".toByteArray())
        assertEquals(listOf(FileKind.SVG, true, DpiSource.VECTOR), listOf(mm.kind, mm.vector, mm.dpiSource))
        assertEquals("100 × 50.8 mm", mm.sizeLine)
        assertEquals(listOf(ArtworkAnalyzer.W_SVG), mm.warnings)
        // An unclosed root tag with an extra attribute still yields its size.
        val stroked = analyze("s.svg", """<svg width="100mm" height="2in" stroke-width="2">""".toByteArray())
        assertEquals("100 × 50.8 mm", stroked.sizeLine)
        // With a percentage width, the size comes from the viewBox: 960 × 480 at 96 px per inch is
        // 10 × 5 in, or 254 × 127 mm.
        val box = analyze("box.svg", """<svg viewBox="0 0 960 480" width="100%">""".toByteArray())
        assertEquals("254 × 127 mm", box.sizeLine)
        // A bare svg root with no size and no viewBox gives no DPI source.
        assertEquals(DpiSource.NONE, analyze("none.svg", "<svg>".toByteArray()).dpiSource)
    }

    @Test
    fun headerOnlyFormatsAndRefusedFilesSayWhy() {
        // A PSD header with 4 channels, height 354, width 591, depth 8 and mode 3, plus empty
        // colour-mode and resource sections, so no resolution is found.
        val psd = ByteBuffer.allocate(38).put("8BPS".toByteArray()).putShort(1).put(ByteArray(6)).putShort(4)
            .putInt(354).putInt(591).putShort(8).putShort(3).putInt(0).putInt(0).array()
        val p = analyze("art.psd", psd)
        assertEquals(listOf(Verdict.UNKNOWN, true, "RGB 8-bit"), listOf(p.verdict, p.hasAlphaChannel, p.colorMode))
        // At the assumed 300 dpi, 591 px is 50.04 mm and 354 px is 29.97 mm, shown rounded as 50 ×
        // 30.
        assertEquals("591 × 354 px · 50 × 30 mm", p.sizeLine)
        assertEquals(listOf(ArtworkAnalyzer.W_PSD, ArtworkAnalyzer.W_ASSUMED_DPI), p.warnings)

        val ai = analyze("old.ai", "%!PS-Adobe-3.0\n%%Creator: Adobe Illustrator".toByteArray())
        assertEquals(listOf(FileKind.AI_LEGACY, "AI (PostScript)", listOf(ArtworkAnalyzer.W_AI_LEGACY)),
            listOf(ai.kind, ai.formatLabel, ai.warnings))

        // A big-endian TIFF header with version 43 instead of 42 is refused as BigTIFF.
        val big = analyze("map.tif", byteArrayOf(0x4D, 0x4D, 0, 0x2B, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 16))
        assertEquals(Verdict.UNREADABLE, big.verdict)
        assertTrue(big.error!!, big.error!!.startsWith("BigTIFF"))
        // A cutout PNG cut to 20 bytes keeps its signature but cannot be decoded.
        assertEquals("Android could not decode this PNG", analyze("broken.png", TestFiles.cutoutPng().copyOf(20)).error)
    }

    @Test
    fun decodedPixelsGiveTheVerdictAndThePreview() {
        // A TIFF with an unassociated alpha channel, fully opaque: flattened.
        val tif = TestFiles.tiff(TestFiles.tiffTags(2, 2, 4, 2, more = arrayOf(338 to longArrayOf(2))),
            listOf(ByteArray(16) { byteArrayOf(10, 20, 30, -1)[it % 4] }))
        // The strip holds four pixels of 10, 20, 30 with full alpha. The alpha channel is dropped
        // as opaque, and a thumbnail pixel reads 0xFF0A141E.
        val t = analyze("flat.tif", tif)
        assertEquals(listOf(Verdict.OPAQUE, "RGB 8-bit · none"), listOf(t.verdict, t.colorMode))
        assertTrue(t.warnings.contains(ArtworkAnalyzer.W_FLATTENED))
        assertEquals(0xFF0A141E.toInt(), t.thumb!!.getPixel(1, 1))

        // A newly created ARGB bitmap is all zeros, fully transparent, so the WebP is 100% clear.
        val bmp = Bitmap.createBitmap(1200, 600, Bitmap.Config.ARGB_8888)
        val webp = ByteArrayOutputStream().also { bmp.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 100, it) }.toByteArray()
        val w = analyze("clear.webp", webp)
        assertEquals(listOf(FileKind.WEBP, Verdict.TRANSPARENT, 100f), listOf(w.kind, w.verdict, w.transparentPct))
        assertNotNull(w.thumb)
        // The thumbnail's long side is 512 px, keeping the 2:1 ratio.
        assertEquals(512 to 256, w.thumb!!.width to w.thumb!!.height)
    }
}
