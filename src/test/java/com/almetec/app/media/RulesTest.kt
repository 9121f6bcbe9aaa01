/*
 * Unit tests of the rules behind a Media row. AlphaStatsCalc turns ARGB pixels into AlphaStats and
 * then into a Verdict. SizeCheck fits a print size in millimetres onto A4 and A3, with an optional
 * margin, and bands the resulting dpi. ReportText turns a MediaReport and its fits into a title, a
 * colour, an explanation, a summary and a facts block. The report helper builds one A4-sized 300
 * dpi PNG, and the text tests vary it.
 */
package com.almetec.app.media

import android.net.Uri
import com.almetec.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the Media rows rest on: transparency verdicts, paper fits and DPI, and their wording. */
class RulesTest {

    @Test
    fun verdictOrderBorderAndFlatBackground() {
        // This builds stats from a transparent share and a partial share only, with the other
        // values zero or null.
        fun stats(t: Float, p: Float) = AlphaStats(t, p, 0f, null)
        // With every pixel clear the verdict is TRANSPARENT whatever the flag. When no pixel is
        // clear, the flag alone separates OPAQUE from NO_ALPHA. A 0.5% clear share or partial
        // pixels alone give only EDGES_ONLY.
        assertEquals(Verdict.TRANSPARENT, AlphaStatsCalc.verdict(stats(1f, 0f), false))
        assertEquals(Verdict.EDGES_ONLY, AlphaStatsCalc.verdict(stats(0.5f, 0f), true))
        assertEquals(Verdict.EDGES_ONLY, AlphaStatsCalc.verdict(stats(0f, 3f), true))
        assertEquals(Verdict.OPAQUE, AlphaStatsCalc.verdict(stats(0f, 0f), true))
        assertEquals(Verdict.NO_ALPHA, AlphaStatsCalc.verdict(stats(0f, 0f), false))

        // 10 x 10: a clear outer ring, one half-clear pixel, an opaque middle.
        val ring = IntArray(100) { i -> if (i / 10 in 1..8 && i % 10 in 1..8) 0xFF112233.toInt() else 0 }
        // This is one half-alpha pixel inside the opaque middle.
        ring[55] = 0x80112233.toInt()
        val s = AlphaStatsCalc.compute(ring, 10, 10)
        // Of 100 pixels, 100 − 8 × 8 = 36 are in the clear ring, which gives 36%. The single
        // half-alpha pixel gives 1%. Every border pixel is clear, which gives 100%.
        assertEquals(listOf(36f, 1f, 100f), listOf(s.transparentPct, s.partialPct, s.borderTransparentPct))
        // With a clear border, no flat background colour is reported.
        assertNull(s.flatBackground)

        // This is a 3 × 3 white image with a clear centre and one corner 5 levels off white. It
        // still counts as a flat white background, while a corner 15 levels off does not.
        val flat = IntArray(9) { 0xFFFFFFFF.toInt() }.apply { this[8] = 0xFFFAFAFA.toInt(); this[4] = 0 }
        assertEquals(0xFFFFFFFF.toInt(), AlphaStatsCalc.compute(flat, 3, 3).flatBackground)
        flat[8] = 0xFFF0F0F0.toInt()
        assertNull(AlphaStatsCalc.compute(flat, 3, 3).flatBackground)
        // Empty input gives the EMPTY constant rather than dividing by zero pixels.
        assertEquals(AlphaStats.EMPTY, AlphaStatsCalc.compute(IntArray(0), 0, 0))
    }

    @Test
    fun paperFitKindsAndDpiBands() {
        // With a 3 mm margin, A4 leaves 204 × 291 mm. The fill scale is min(204/100, 291/250) =
        // 1.164. With no pixel size given, there is no dpi at fill.
        val upright = SizeCheck.check(100f, 250f, 0, 0, true, SizeCheck.A4, 3f)
        assertEquals(FitKind.FITS, upright.kind)
        assertEquals(1.164f, upright.fillScale, 0.001f)
        assertFalse(upright.landscape)
        assertNull(upright.dpiAtFill)

        // 2800 px over 280 mm is 254 dpi. Turned sideways on A4, the fill is min(297/280, 210/200)
        // = 1.05, so 254 / 1.05 dpi at fill.
        val wide = SizeCheck.check(280f, 200f, 2800, 2000, false, SizeCheck.A4)
        assertEquals(FitKind.FITS_ROTATED, wide.kind)
        assertTrue(wide.landscape)
        assertEquals(254f, wide.dpiNative!!, 0.01f)
        assertEquals(254f / 1.05f, wide.dpiAtFill!!, 0.01f)
        // The label marks a rotated fit with ↻.
        assertEquals("A4 ✓↻", wide.label())

        // Artwork 1 mm over A4 on each side still counts as FITS.
        assertEquals(FitKind.FITS, SizeCheck.check(211f, 298f, 0, 0, true, SizeCheck.A4).kind)
        // 420 mm on a 210 mm side needs 50%, which the label shows after ✗.
        val big = SizeCheck.check(420f, 420f, 0, 0, true, SizeCheck.A4)
        assertEquals(FitKind.TOO_BIG, big.kind)
        assertEquals("A4 ✗ 50%", big.label())
        // A zero dimension gives no fits. Otherwise the result holds A4, then A3.
        assertEquals(emptyList<PaperFit>(), SizeCheck.checkAll(0f, 10f, 0, 0, true))
        assertEquals(listOf("A4", "A3"), SizeCheck.checkAll(10f, 10f, 0, 0, true).map { it.paper.name })

        // The band edges are 300 for GOOD, 150 for OK and 100 for LOW. A value a hair under 300
        // still lands in GOOD.
        assertEquals(DpiBand.GOOD, SizeCheck.band(299.9995f))
        assertEquals(DpiBand.OK, SizeCheck.band(150f))
        assertEquals(DpiBand.LOW, SizeCheck.band(149.9f))
        assertEquals(DpiBand.LOW, SizeCheck.band(100f))
        assertEquals(DpiBand.BAD, SizeCheck.band(99.9f))
        // 297:210 is the A-series ratio, accepted here in landscape order.
        assertTrue(SizeCheck.isASeries(297f, 210f))
        assertFalse(SizeCheck.isASeries(100f, 100f))
    }

    /**
     * 2480 × 3508 px at 300 dpi is 210 × 297 mm. The error text is set on every report, but only
     * the UNREADABLE case is expected to show it.
     */
    private fun report(verdict: Verdict, kind: FileKind = FileKind.PNG, alpha: Boolean? = true) = MediaReport(
        Uri.EMPTY, "art.png", 2048, kind, verdict = verdict, hasAlphaChannel = alpha,
        width = 2480, height = 3508, mmW = 210f, mmH = 297f, dpiX = 300f, dpiSource = DpiSource.FILE,
        alpha = AlphaStats(40f, 2f, 100f, null), error = "bad header",
    )

    @Test
    fun eachVerdictHasItsTitleColourAndExplanation() {
        // Each case pairs a report, its title and its colour with the start of its explanation.
        // NO_ALPHA wording depends on the file kind. UNKNOWN depends on whether the alpha channel
        // is true, false or null. The EDGES_ONLY figure is 40 + 2 = 42%.
        val cases = listOf(
            Triple(report(Verdict.TRANSPARENT), "TRANSPARENT", R.color.verdict_good) to "40.0% of this artwork is fully see-through",
            Triple(report(Verdict.EDGES_ONLY), "ALMOST OPAQUE", R.color.verdict_warn) to "There is a trace of alpha (42.0%)",
            Triple(report(Verdict.OPAQUE), "NOT TRANSPARENT", R.color.verdict_bad) to "The file can hold transparency",
            Triple(report(Verdict.NO_ALPHA, FileKind.JPEG), "NOT TRANSPARENT", R.color.verdict_bad) to "JPEG has no alpha channel",
            Triple(report(Verdict.NO_ALPHA, FileKind.BMP), "NOT TRANSPARENT", R.color.verdict_bad) to "This file has no alpha channel",
            Triple(report(Verdict.UNKNOWN), "HAS ALPHA CHANNEL", R.color.verdict_warn) to "The header declares an alpha channel",
            Triple(report(Verdict.UNKNOWN, alpha = false), "NOT TRANSPARENT", R.color.verdict_bad) to "The header shows no alpha channel",
            Triple(report(Verdict.UNKNOWN, alpha = null), "NOT CHECKED", R.color.verdict_warn) to "Transparency could not be checked",
            Triple(report(Verdict.UNREADABLE), "CAN'T READ", R.color.verdict_bad) to "bad header",
        )
        for ((c, explain) in cases) {
            assertEquals(c.second, ReportText.title(c.first))
            // The title is the failure message, so a wrong colour names its case.
            assertEquals(c.second, c.third, ReportText.colorRes(c.first))
            assertTrue(ReportText.explain(c.first), ReportText.explain(c.first).startsWith(explain))
        }
        assertTrue(ReportText.explain(report(Verdict.TRANSPARENT)).endsWith("a proper cut-out."))
    }

    @Test
    fun summaryAndFactsFollowTheReport() {
        val r = report(Verdict.TRANSPARENT)
        // With a 3 mm margin, A4 needs 204/210 = 97%, giving 300 / 0.971 ≈ 309 dpi. A3 allows
        // min(291/210, 414/297) ≈ 1.386, giving about 216 dpi, which the facts show as ×1.39.
        val fits = r.fits(3f)
        assertEquals("art.png — PNG, 2480 × 3508 px · 210 × 297 mm @300 dpi, transparent background ✓ (40.0% clear), " +
            "A4 ✗ 97% 309 dpi, A3 ✓ 216 dpi", ReportText.summary(r, fits))
        val facts = ReportText.facts(r, fits)
        // The 2048-byte size shows as 2 KB.
        assertTrue(facts, facts.startsWith("File: art.png · 2 KB\nFormat: PNG · alpha channel: yes\nPixels: 2480 × 3508\n" +
            "Print size: 210 × 297 mm · 300 dpi · A-series ratio\nFully transparent: 40.0%\n"))
        assertTrue(facts, facts.endsWith("A4: too big ✗ — shrink to 97% (upright), then 309 dpi (good)\n" +
            "A3: fits ✓ — room to enlarge ×1.39, then 216 dpi (acceptable)\n(with a 3 mm printer margin)"))
        // A vector PDF copy with no margin drops the pixel line, reports pages, and fits A4
        // exactly.
        val pdf = r.copy(kind = FileKind.PDF, formatLabel = "PDF", vector = true, pages = 3, dpiSource = DpiSource.VECTOR)
        val pdfFacts = ReportText.facts(pdf, pdf.fits(0f))
        assertFalse(pdfFacts.contains("Pixels:"))
        assertTrue(pdfFacts, pdfFacts.contains("Pages: 3 (first checked)\n") && pdfFacts.contains("A4: fits ✓\n"))
        // An unreadable report's summary carries its error text in brackets.
        assertEquals("art.png — could not be read (bad header)", ReportText.summary(report(Verdict.UNREADABLE), emptyList()))
    }
}
