/*
 * Derives AlphaStats from a flat row-major ARGB array and maps them to a Verdict. compute counts
 * fully and partly transparent pixels over the whole array, then adds the border-ring share and a
 * corner-based background colour from the private helpers. verdict reads only the two whole-image
 * percentages and the caller's format flag.
 */
package com.almetec.app.media

object AlphaStatsCalc {

    /** Transparent share, in percent, from which an image counts as a cutout. */
    const val CUTOUT_THRESHOLD_PCT = 1f

    fun compute(pixels: IntArray, w: Int, h: Int): AlphaStats {
        // Empty input returns EMPTY, so the percentages below never divide by zero.
        if (pixels.isEmpty() || w <= 0 || h <= 0) return AlphaStats.EMPTY

        var transparent = 0
        var partial = 0
        for (p in pixels) {
            // ushr keeps alpha in 0..255 even when the top bit makes the Int negative.
            val a = p ushr 24
            when {
                a == 0 -> transparent++
                a != 255 -> partial++
            }
        }
        val total = pixels.size.toFloat()

        return AlphaStats(
            transparentPct = transparent / total * 100f,
            partialPct = partial / total * 100f,
            borderTransparentPct = borderTransparency(pixels, w, h),
            flatBackground = flatBackground(pixels, w, h),
        )
    }

    /**
     * The branches are checked in order. For example, 0.5% transparent gives EDGES_ONLY, 1% gives
     * TRANSPARENT, and the format flag matters only when no pixel has alpha below 255.
     */
    fun verdict(s: AlphaStats, formatCarriesAlpha: Boolean): Verdict = when {
        s.transparentPct >= CUTOUT_THRESHOLD_PCT -> Verdict.TRANSPARENT
        s.transparentPct > 0f || s.partialPct > 0f -> Verdict.EDGES_ONLY
        formatCarriesAlpha -> Verdict.OPAQUE
        else -> Verdict.NO_ALPHA
    }

    private fun borderTransparency(pixels: IntArray, w: Int, h: Int): Float {
        if (w < 2 || h < 2) return 0f
        var transparent = 0
        var ring = 0
        for (x in 0 until w) {
            if (pixels[x] ushr 24 == 0) transparent++
            if (pixels[(h - 1) * w + x] ushr 24 == 0) transparent++
            ring += 2
        }
        // The side columns skip the first and last rows, which were already counted, so a 4x3
        // image has a ring of 8 + 2 = 10 pixels.
        for (y in 1 until h - 1) {
            if (pixels[y * w] ushr 24 == 0) transparent++
            if (pixels[y * w + w - 1] ushr 24 == 0) transparent++
            ring += 2
        }
        return if (ring == 0) 0f else transparent.toFloat() / ring * 100f
    }

    private fun flatBackground(pixels: IntArray, w: Int, h: Int): Int? {
        if (w < 3 || h < 3) return null
        val corners = intArrayOf(
            pixels[0],
            pixels[w - 1],
            pixels[(h - 1) * w],
            pixels[(h - 1) * w + w - 1],
        )
        if (corners.any { it ushr 24 != 0xFF }) return null
        val ref = corners[0]
        // Every corner is compared with the top-left one, and that pixel is returned as the
        // colour.
        return if (corners.all { closeEnough(ref, it) }) ref else null
    }

    /** Squared Euclidean RGB distance of at most 192. */
    private fun closeEnough(a: Int, b: Int): Boolean {
        val dr = (a shr 16 and 0xFF) - (b shr 16 and 0xFF)
        val dg = (a shr 8 and 0xFF) - (b shr 8 and 0xFF)
        val db = (a and 0xFF) - (b and 0xFF)
        // Alpha is ignored. Channel differences of 8, 8 and 8 give 192 and match, while 9, 8 and 8
        // give 209 and do not.
        return dr * dr + dg * dg + db * db <= 192
    }
}
