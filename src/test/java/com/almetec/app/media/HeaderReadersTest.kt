/*
 * Builds JPEG, PNG, PSD and PDF headers by hand and feeds them to the header readers through
 * ArraySource. The tests check size, resolution, colour and transparency facts without decoding
 * any pixels. The helpers write only the segments or chunks a reader needs, so each test controls
 * exactly which density source is present. Input that is not the expected format must give null or
 * missing values instead of throwing.
 */
package com.almetec.app.media

import com.almetec.app.TestFiles
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** JPEG, PNG, PSD and PDF facts read from the files' own headers. */
class HeaderReadersTest {

    /**
     * A JPEG segment is 0xFF, the marker byte, then a big-endian length that counts its own 2
     * bytes, hence payload size + 2.
     */
    private fun segment(marker: Int, payload: ByteArray) =
        ByteBuffer.allocate(4 + payload.size).put(0xFF.toByte()).put(marker.toByte())
            .putShort((payload.size + 2).toShort()).put(payload).array()

    /**
     * The APP0 body holds the identifier with its terminating zero, the version, the density unit,
     * x and y density, and a zero-sized thumbnail.
     */
    private fun jfif(units: Int, x: Int, y: Int) = segment(0xE0,
        ByteBuffer.allocate(14).put("JFIF".toByteArray()).put(0).putShort(0x0102).put(units.toByte())
            .putShort(x.toShort()).putShort(y.toShort()).putShort(0).array())

    /** APP1 Exif with XResolution 350/1, YResolution 350/1 and ResolutionUnit inches, little-endian. */
    private fun exif(): ByteArray {
        // Space for the 8-byte TIFF header, the entry count, three 12-byte entries, the next-IFD
        // offset and 16 bytes for the two rationals.
        val t = ByteBuffer.allocate(8 + 2 + 3 * 12 + 4 + 16).order(ByteOrder.LITTLE_ENDIAN)
        t.put("II".toByteArray()).putShort(42).putInt(8).putShort(3)
        // The rational offsets 50 and 58 count from the TIFF header: 8 + 2 + 36 + 4 = 50, and each
        // rational takes 8 bytes.
        t.putShort(0x011A).putShort(5).putInt(1).putInt(50)
        t.putShort(0x011B).putShort(5).putInt(1).putInt(58)
        // Type 3 is SHORT; value 2 means inches.
        t.putShort(0x0128).putShort(3).putInt(1).putInt(2)
        t.putInt(0).putInt(350).putInt(1).putInt(350).putInt(1)
        return segment(0xE1, "Exif\u0000\u0000".toByteArray(Charsets.ISO_8859_1) + t.array())
    }

    /**
     * SOF0 with 8-bit precision, 16 × 16 pixels and the given component count.
     */
    private fun sof(components: Int) = segment(0xC0, byteArrayOf(8, 0, 16, 0, 16, components.toByte()))

    private fun jpeg(vararg segments: ByteArray): JpegInfo {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0xFF.toByte(), 0xD8.toByte()))
        segments.forEach { out.write(it) }
        out.write(byteArrayOf(0xFF.toByte(), 0xD9.toByte()))
        return JpegMeta.read(ArraySource(out.toByteArray()))
    }

    @Test
    fun jpegDensitiesFromJfifAndExifAndCmykComponents() {
        val inch = jpeg(jfif(1, 300, 240), sof(3))
        assertEquals(listOf(300f, 240f, "JFIF"), listOf(inch.dpiX, inch.dpiY, inch.dpiSource))
        assertFalse(inch.isCmyk)
        // Unit 2 is dots per centimetre: 118 × 2.54 = 299.72 dpi.
        assertEquals(299.72f, jpeg(jfif(2, 118, 118)).dpiX!!, 0.01f)
        // Unit 0 gives only an aspect ratio, so there is no dpi.
        assertNull(jpeg(jfif(0, 1, 1)).dpiX)

        val both = jpeg(jfif(1, 72, 72), exif(), sof(3))
        // When both are present, Exif's 350 dpi wins over JFIF's 72.
        assertEquals(listOf(350f, 350f, "EXIF"), listOf(both.dpiX, both.dpiY, both.dpiSource))

        // An APP14 segment with four components reads as CMYK.
        val cmyk = jpeg(segment(0xEE, "Adobe\u0000\u0064\u0000\u0000\u0000\u0000\u0002".toByteArray(Charsets.ISO_8859_1)), sof(4))
        assertTrue(cmyk.isCmyk && cmyk.adobeApp14)
        // Bytes that are not a JPEG give no density and do not throw.
        assertNull(JpegMeta.read(ArraySource(byteArrayOf(1, 2, 3))).dpiX)
    }

    @Test
    fun pngDensityAndTransparencyChunks() {
        val rgba = PngMeta.read(ArraySource(TestFiles.png(3, 2, ppm = 11811) { _, _ -> 0 }))!!
        assertEquals(listOf(3, 2, 6), listOf(rgba.width, rgba.height, rgba.colorType))
        // 11811 ppm × 0.0254 ≈ 300 dpi.
        assertEquals(300f, rgba.dpiX!!, 0.01f)
        assertTrue(rgba.hasAlphaChannel)

        val rgb = PngMeta.read(ArraySource(TestFiles.png(3, 2, colorType = 2) { _, _ -> 0 }))!!
        assertNull(rgb.dpiX)
        assertFalse(rgb.hasAlphaChannel)
        // An RGB image with a tRNS chunk counts as having alpha.
        assertTrue(PngMeta.read(ArraySource(TestFiles.png(3, 2, colorType = 2, trns = true) { _, _ -> 0 }))!!.hasAlphaChannel)
        assertNull(PngMeta.read(ArraySource("GIF89a".toByteArray() + ByteArray(20))))
    }

    /** A PSD header with an odd-named resource before ResolutionInfo (1005) in [unit]. */
    private fun psd(channels: Int, mode: Int, unit: Int): ByteArray {
        val res = ByteBuffer.allocate(12 + 2 + 4 + 12 + 16)
        // The first resource has id 1000, a 2-byte Pascal name (length 1, then 'x'), data size 2
        // and 2 data bytes; the reader must skip it to reach 1005.
        res.put("8BIM".toByteArray()).putShort(1000).put(byteArrayOf(1, 'x'.code.toByte())).putInt(2).putShort(7)
        res.put("8BIM".toByteArray()).putShort(1005).putShort(0).putInt(16)
        // 118 shl 16 is 118.0 in 16.16 fixed point, written for x and then y, each with its unit.
        res.putInt(118 shl 16).putShort(unit.toShort()).putShort(1).putInt(118 shl 16).putShort(unit.toShort()).putShort(1)
        // The 26-byte header stores height 1200 before width 800, followed by an empty colour-mode
        // section and the length of the resource section.
        return ByteBuffer.allocate(26 + 4 + 4 + res.capacity()).put("8BPS".toByteArray()).putShort(1).put(ByteArray(6))
            .putShort(channels.toShort()).putInt(1200).putInt(800).putShort(8).putShort(mode.toShort())
            .putInt(0).putInt(res.capacity()).put(res.array()).array()
    }

    @Test
    fun psdHeaderAndResolution() {
        val cm = PsdMeta.read(ArraySource(psd(4, 3, 2)))!!
        assertEquals(listOf(800, 1200, 8), listOf(cm.width, cm.height, cm.depth))
        // Unit 2 is per centimetre, so 118 becomes 299.72 dpi.
        assertEquals(299.72f, cm.dpiX!!, 0.01f)
        assertEquals("RGB", cm.colorMode)
        // Four channels in mode 3, RGB, leave one extra channel.
        assertTrue(cm.hasExtraChannel)
        val inch = PsdMeta.read(ArraySource(psd(4, 4, 1)))!!
        assertEquals(118f, inch.dpiY!!, 0.01f)
        // Four channels in mode 4 count as no extra channel.
        assertFalse(inch.hasExtraChannel)
        assertNull(PsdMeta.read(ArraySource("8BPX".toByteArray() + ByteArray(30))))
    }

    @Test
    fun pdfBoxesPagesAndColour() {
        // Page 2's MediaBox has zero width and page 3 states MediaBox twice; the expected mediaBox
        // is 612 × 792, and the artboard is page 2's TrimBox. No DeviceCMYK appears, yet the
        // Separation colour space makes usesCmyk true.
        val pdf = """%PDF-1.6
            1 0 obj << /Type /Pages /Kids [2 0 R 3 0 R] /Count 2 >> endobj
            2 0 obj << /Type /Page /MediaBox [0 0 0 842] /TrimBox [9 9 604.28 851] >> endobj
            3 0 obj << /Type/Page /MediaBox [ 0 0 612 792 ] /ArtBox [0 0 100 100] /MediaBox [0 0 1 1] >> endobj
            4 0 obj [/Separation /Cut /DeviceRGB 5 0 R] endobj
        """.trimIndent().toByteArray(Charsets.ISO_8859_1)
        val info = PdfScan.read(ArraySource(pdf))
        // The page hint comes from /Count 2.
        assertEquals(2, info.pageHint)
        assertTrue(info.usesCmyk)
        assertArrayEquals(floatArrayOf(0f, 0f, 612f, 792f), info.mediaBox, 0f)
        assertArrayEquals(floatArrayOf(9f, 9f, 604.28f, 851f), info.artboard, 0f)
        // The TrimBox is 595.28 × 842 pt, which at 25.4 / 72 mm per point is 210 × 297.04 mm.
        assertEquals(210f, PdfScan.widthMm(info.artboard!!), 0.05f)
        assertEquals(297f, PdfScan.heightMm(info.artboard!!), 0.05f)
    }
}
