package com.almetec.app.media

import kotlin.math.roundToInt

/**
 * How a design fits one sheet: the fit kind, the uniform scale that fills the printable area, the orientation used and the DPI
 * at that scale and at native size.
 */
data class PaperFit(
        val paper: PaperSpec,
        val margin: Float,
        val kind: FitKind,
        val fillScale: Float,
        val landscape: Boolean,
        val dpiAtFill: Float?,
        val dpiNative: Float?
) {
    /**
     * FITS_ROTATED also counts as fitting; only TOO_BIG does not.
     */
    val fits get() = kind != FitKind.TOO_BIG

    /** [fillScale] as a rounded percentage. */
    val fitPercent: Int get() = (fillScale * 100f).roundToInt()

    fun label(): String =
        when (kind) {
            FitKind.FITS -> "${paper.name} ✓"
            FitKind.FITS_ROTATED -> "${paper.name} ✓↻"
            // Shows the scale needed to fit, e.g. fillScale 0.83 gives "A4 ✗ 83%".
            FitKind.TOO_BIG -> "${paper.name} ✗ ${fitPercent}%"
        }
}
