package com.almetec.app.fit

import kotlin.math.floor
import kotlin.math.max

/**
 * Maximizes how many rectangular stickers (sw x sh mm, gap mm between
 * neighbours) fit inside a sheet (sheetW x sheetH mm) with a printable margin
 * ring around the edge.
 *
 * Everything here is pure data, no Android dependency.
 */
object FitCalculator {

    /**
     * Standard paper sizes, in mm. Index [CUSTOM_INDEX] is the sentinel "Custom"
     * entry — width/height are 0.
     */
    val PAPERS: List<Paper> = listOf(
        Paper("A2  (420 x 594 mm)",   420f, 594f),
        Paper("A3  (297 x 420 mm)",   297f, 420f),
        Paper("A4  (210 x 297 mm)",   210f, 297f),
        Paper("A5  (148 x 210 mm)",   148f, 210f),
        Paper("A6  (105 x 148 mm)",   105f, 148f),
        Paper("Letter  (216 x 279 mm)", 215.9f, 279.4f),
        Paper("Legal  (216 x 356 mm)", 215.9f, 355.6f),
        Paper("Custom",                 0f,    0f)
    )

    /** Index of the "Custom" sentinel entry in [PAPERS]. */
    const val CUSTOM_INDEX: Int = 7

    /** Unit label -> millimetres per one unit. */
    val UNITS: List<Pair<String, Float>> = listOf(
        "mm" to 1f,
        "cm" to 10f,
        "inch" to 25.4f
    )

    private const val EPS = 1e-4f

    /** How many items of [size] fit along [total], with [gap] between them. */
    private fun fitCount(total: Float, size: Float, gap: Float): Int {
        // A size that exceeds total only by float error still counts as fitting.
        if (size <= 0f || total + EPS < size) return 0
        // n items need n*size + (n-1)*gap <= total, so n <= (total + gap) / (size + gap). Example:
        // total 100, size 30, gap 5 gives 105 / 35 = 3, and 3*30 + 2*5 = 100 fits exactly; EPS
        // keeps a float result like 2.99999 from dropping to 2.
        return (floor((total + gap) / (size + gap) + EPS)).toInt()
    }

    /** Pack a uniform grid of (sw x sh stickers) in the w x h region at ox,oy. */
    private fun grid(
        ox: Float, oy: Float, w: Float, h: Float,
        sw: Float, sh: Float, gap: Float, rot: Boolean
    ): List<Placement> {
        val cols = fitCount(w, sw, gap)
        val rows = fitCount(h, sh, gap)
        if (cols == 0 || rows == 0) return emptyList()
        val out = ArrayList<Placement>(cols * rows)
        for (r in 0 until rows) {
            for (c in 0 until cols) {
                out.add(Placement(ox + c * (sw + gap), oy + r * (sh + gap), sw, sh, rot))
            }
        }
        return out
    }

    /**
     * Main grid plus an L-split into a right strip and a bottom strip, both
     * strips filled with the opposite sticker orientation.
     */
    private fun mixed(
        w: Float, h: Float, sw: Float, sh: Float, gap: Float,
        primaryRotated: Boolean, rightStripFirst: Boolean
    ): List<Placement> {
        // Main region with (possibly rotated) orientation, no split.
        val rotLong = if (primaryRotated) sh else sw
        val rotShort = if (primaryRotated) sw else sh
        val m1 = fitCount(w, rotLong, gap)
        val m2 = fitCount(h, rotShort, gap)
        // Without at least one main row and column this strategy places nothing, even where a
        // strip alone could fit.
        if (m1 == 0 || m2 == 0) return emptyList()
        // Real extent of the main grid: m1 stickers plus the m1 - 1 gaps between them.
        val spanW = m1 * rotLong + (m1 - 1) * gap
        val spanH = m2 * rotShort + (m2 - 1) * gap

        val all = ArrayList(grid(0f, 0f, w, h, rotLong, rotShort, gap, primaryRotated))
        // Strips start one gap past the main grid's last column or row.
        val rx = spanW + gap
        val rightW = max(0f, w - rx)
        val ry = spanH + gap
        val bottomH = max(0f, h - ry)

        // The strip placed first also claims the corner below/right of the main grid.
        if (rightStripFirst) {
            // Right strip first takes the full height h, so the bottom strip is limited to the
            // main grid's width spanW and the corner is filled only once.
            if (rightW > 0f) all.addAll(grid(rx, 0f, rightW, h, rotShort, rotLong, gap, !primaryRotated))
            if (bottomH > 0f) all.addAll(grid(0f, ry, spanW, bottomH, rotShort, rotLong, gap, !primaryRotated))
        } else {
            if (bottomH > 0f) all.addAll(grid(0f, ry, w, bottomH, rotShort, rotLong, gap, !primaryRotated))
            // Bottom strip first spans the full width w, so the right strip is limited to the main
            // grid's height spanH.
            if (rightW > 0f) all.addAll(grid(rx, 0f, rightW, spanH, rotShort, rotLong, gap, !primaryRotated))
        }
        return all
    }

    /** Number of distinct coordinates, compared at 0.01 mm resolution. */
    private fun distinct(values: List<Float>): Int =
        values.map { Math.round(it * 100f) }.distinct().size

    /** Try BOTH orientations of the sheet and pick the layout that fits more. */
    fun compute(
        sheetW: Float, sheetH: Float,
        stickerW: Float, stickerH: Float,
        margin: Float, gap: Float,
        allowRotate: Boolean
    ): FitResult {
        if (sheetW <= 0f || sheetH <= 0f || stickerW <= 0f || stickerH <= 0f ||
            margin < 0f || gap < 0f
        ) return FitResult(0, emptyList(), sheetW, sheetH, false, margin, 0, 0, 0, 0, 0f)

        val candidates = listOf(
            sheetW to sheetH,   // as entered
            sheetH to sheetW    // sheet turned 90 degrees
        )
        var best: FitResult? = null
        for ((idx, pair) in candidates.withIndex()) {
            val aw = pair.first; val ah = pair.second
            val iw = aw - 2f * margin
            val ih = ah - 2f * margin
            if (iw <= 0f || ih <= 0f) continue   // margin eats the whole sheet
            val placements = bestLayout(iw, ih, stickerW, stickerH, gap, allowRotate)
            if (placements.isEmpty()) continue

            // Shift from the safe area (at origin) to the sheet's real frame.
            val shifted = placements.map { it.copy(x = it.x + margin, y = it.y + margin) }
            var usedArea = 0.0
            for (p in shifted) usedArea += (p.w * p.h).toDouble()
            // Coverage is relative to the whole sheet, margin included. Example: 10 stickers of 50
            // x 50 on 210 x 297 give 25000 / 62370, about 40.1 %.
            val sheetArea = aw * ah
            val result = FitResult(
                shifted.size,
                shifted,
                aw,
                ah,
                idx == 1,
                margin,
                shifted.count { !it.rotated },
                shifted.count { it.rotated },
                distinct(shifted.map { it.x }),
                distinct(shifted.map { it.y }),
                if (sheetArea > 0f) usedArea.toFloat() / sheetArea * 100f else 0f
            )
            // Strict comparison, so a tie keeps the sheet as entered over the turned one.
            if (best == null || result.count > best.count) best = result
            // Equal sides: the second candidate is the same layout — stop early.
            if (aw == ah) break
        }
        return best ?: FitResult(0, emptyList(), sheetW, sheetH, false, margin, 0, 0, 0, 0, 0f)
    }

    private fun bestLayout(
        w: Float, h: Float, sw: Float, sh: Float, gap: Float, allowRotate: Boolean
    ): List<Placement> {
        val straight = grid(0f, 0f, w, h, sw, sh, gap, false)
        if (!allowRotate) {
            return straight  // straight-only grid
        }
        // Independent strategies; the one placing the most stickers wins.
        val candidates = mutableListOf(
            straight,
            grid(0f, 0f, w, h, sh, sw, gap, true),
            mixed(w, h, sw, sh, gap, primaryRotated = false, rightStripFirst = true),
            mixed(w, h, sw, sh, gap, primaryRotated = false, rightStripFirst = false),
            mixed(w, h, sw, sh, gap, primaryRotated = true, rightStripFirst = true),
            mixed(w, h, sw, sh, gap, primaryRotated = true, rightStripFirst = false)
        )
        // maxByOrNull keeps the first of equal sizes, so ties favour the straight grid, then the
        // plain rotated grid.
        return candidates.maxByOrNull { it.size } ?: straight
    }
}
