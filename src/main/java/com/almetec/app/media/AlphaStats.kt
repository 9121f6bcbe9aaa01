package com.almetec.app.media

data class AlphaStats(
    /** Fully transparent pixels (alpha == 0), as a % of all pixels. */
    val transparentPct: Float,
    /** Semi-transparent pixels (alpha in 1..254), as a % of all pixels. */
    val partialPct: Float,
    /** Fully transparent pixels within the outermost ring, as a % of ring pixels. */
    val borderTransparentPct: Float,
    /** Fully opaque 0xAARRGGBB if the four corners form an opaque flat field, else null. */
    val flatBackground: Int?,
) {
    companion object {
        /**
         * Returned for empty pixels or a non-positive size: zero percentages and no flat
         * background.
         */
        val EMPTY = AlphaStats(0f, 0f, 0f, null)
    }
}
