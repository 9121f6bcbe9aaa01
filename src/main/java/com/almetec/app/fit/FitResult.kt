package com.almetec.app.fit

/** All distances in millimetres. */
data class FitResult(
    val count: Int,
    val placements: List<Placement>,
    val sheetW: Float,
    val sheetH: Float,
    val landscape: Boolean,
    val margin: Float,
    val upright: Int,   // how many are placed upright
    val turned: Int,    // how many are placed rotated
    val cols: Int,
    val rows: Int,
    val coverage: Float // % of the sheet covered by stickers
) {
    /**
     * A zero count means nothing fits; the fragment then shows 0 and no sheet count.
     */
    val empty get() = count == 0
}
