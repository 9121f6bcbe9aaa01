package com.almetec.app.media

import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Paper-fit maths: how the artwork sits on each sheet and at what DPI.
 *
 * All inputs are millimetres.
 */
object SizeCheck {

    val A4 = PaperSpec("A4", 210f, 297f)

    val A3 = PaperSpec("A3", 297f, 420f)

    /** Papers checked, A4 first, then A3. */
    val PAPERS = listOf(A4, A3)

    /** Safety margin, in mm, uniform on all sides of the paper. */
    const val PRINTER_MARGIN = 3f

    /** Margin, in mm, used when a caller passes none. */
    const val DEFAULT_MARGIN = 0f

    /** Scale difference above which turning the artwork counts as a better fit. */
    private const val EPS = 0.001f

    /** Within this much of filling a sheet, treat the size as FITS. */
    private const val FIT_TOLERANCE = 0.005f   // 0.5%

    const val ASSUMED_DPI = 300f

    /** DPI band: >=300 good, 150–300 OK, 100–150 low, <100 bad. */
    fun band(dpi: Float): DpiBand = when {
        // The small allowance keeps values just under 300 from float rounding, such as 299.9995,
        // in GOOD.
        dpi >= 300f - 0.001f -> DpiBand.GOOD
        dpi >= 150f -> DpiBand.OK
        dpi >= 100f -> DpiBand.LOW
        else -> DpiBand.BAD
    }

    /**
     * Whether a size has the A-series ratio √2, within ±2%.
     */
    fun isASeries(w: Float, h: Float): Boolean {
        // Non-positive sizes return false before the division below.
        if (w <= 0f || h <= 0f) return false
        val ratio = maxOf(w, h) / minOf(w, h)
        val a = sqrt(2.0).toFloat()
        // A4 as 210×297 gives a ratio of 1.4143, well inside the 2% window.
        return abs(ratio - a) / a <= 0.02f
    }

    /**
     * Fit [artW] x [artH] mm onto [paper].
     *
     * @param pxW pixel width of the artwork as given (0 for vectors)
     * @param pxH pixel height of the artwork as given
     * @param vector skip DPI entirely when true
     * @param paper target paper
     * @param margin printer margin (mm) along each side of the paper
     */
    fun check(
        artW: Float,
        artH: Float,
        pxW: Int,
        pxH: Int,
        vector: Boolean,
        paper: PaperSpec,
        margin: Float = DEFAULT_MARGIN,
    ): PaperFit {
        // Largest uniform scale that still fits, for the file as-is and turned 90°.
        val u = paper.w - 2 * margin
        // A4 with a 3 mm margin leaves 204×291. Art of 100×250 then scales by min(2.04, 1.164) =
        // 1.164 upright and by min(2.91, 0.816) = 0.816 turned.
        val v = paper.h - 2 * margin
        val scaleNormal = minOf(u / artW, v / artH)
        val scaleRotated = minOf(v / artW, u / artH)

        // Art up to 0.5% too big still counts as fitting, since a scale of 0.995 passes.
        val fits = scaleNormal >= 1f - FIT_TOLERANCE
        val fitsRotated = scaleRotated >= 1f - FIT_TOLERANCE
        // Upright wins whenever it fits, even if turning would fill more.
        val kind = when {
            fits -> FitKind.FITS
            fitsRotated -> FitKind.FITS_ROTATED
            else -> FitKind.TOO_BIG
        }

        val better = maxOf(scaleNormal, scaleRotated)
        // The rotated flag only records which way fills more, apart from kind. EPS stops square
        // art, where both scales match, from being marked rotated.
        val rotated = better > scaleNormal + EPS

        // DPI applies only to raster artwork; vectors get none.
        var dpiAtFill: Float? = null
        var dpiAtNative: Float? = null
        // A pixel width of 0 yields no DPI at all. pxH never enters the DPI.
        if (!vector && pxW > 0) {
            // For example, 2480 px across 210 mm gives 2480 / 8.27 in, or about 300 dpi.
            dpiAtNative = pxW / (artW / 25.4f)
            // The DPI is taken at the best-fill scale. Enlarging by 1.164 drops 300 dpi to about
            // 258.
            dpiAtFill = pxW / ((artW * better) / 25.4f)
        }

        return PaperFit(paper, margin, kind, better, rotated, dpiAtFill, dpiAtNative)
    }

    /** Convenience: check every paper and return them in display order (A4, A3). */
    fun checkAll(
        artW: Float,
        artH: Float,
        pxW: Int,
        pxH: Int,
        vector: Boolean,
        margin: Float = DEFAULT_MARGIN,
    ): List<PaperFit> {
        // Guards the divisions in check, which does not test its own inputs.
        if (artW <= 0 || artH <= 0) return emptyList()
        return PAPERS.map { check(artW, artH, pxW, pxH, vector, it, margin) }
    }

    /** mm produced by [px] pixels at [dpi] ppi. */
    fun mmFromPx(px: Int, dpi: Float): Float = px / dpi * 25.4f
}
