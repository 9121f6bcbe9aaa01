/*
 * Checks FitCalculator.compute on small hand-worked cases: turning the sheet, ties, mixed upright
 * and turned layouts, and inputs that fit nothing. Its arguments are sheet width and height,
 * sticker width and height, margin, gap, and whether stickers may be turned.
 */
package com.almetec.app.fit

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FitCalculatorTest {

    @Test
    fun theSheetIsTurnedOnlyWhenThatFitsMore() {
        // Upright, the 110 mm sticker is wider than the 100 mm sheet. On the turned 200 × 100
        // sheet it fits 1 across and 3 down, so the sheet turns even though sticker rotation is
        // off.
        val turned = FitCalculator.compute(100f, 200f, 110f, 30f, 0f, 0f, false)
        assertEquals(3, turned.count)
        assertTrue(turned.landscape)
        assertEquals(200f to 100f, turned.sheetW to turned.sheetH)

        // The usable area is 200 × 287 mm, and each sticker plus gap takes 52 mm, so both
        // orientations give 3 × 5 = 15 and the tie keeps portrait. Coverage is 15 × 2500 / 62370 ≈
        // 60.1%, and the last column starts at 5 + 2 × 52.
        val tie = FitCalculator.compute(210f, 297f, 50f, 50f, 5f, 2f, true)
        assertEquals(15, tie.count)
        assertFalse(tie.landscape)
        assertEquals(3 to 5, tie.cols to tie.rows)
        assertEquals(60.1f, tie.coverage, 0.05f)
        assertEquals(5f + 2 * 52f, tie.placements.last().x)
    }

    @Test
    fun rotationOffGivesThePlainGridAndOnLetsTheMixedLayoutsWin() {
        // Without rotation, 60 × 40 fits 1 across and 2 down.
        val plain = FitCalculator.compute(100f, 100f, 60f, 40f, 0f, 0f, false)
        assertEquals(listOf(2, 2, 0), listOf(plain.count, plain.upright, plain.turned))

        // With rotation, two upright stickers fill x 0..60 and one turned 40 × 60 sticker uses the
        // strip from x 60.
        val mixed = FitCalculator.compute(100f, 100f, 60f, 40f, 0f, 0f, true)
        assertEquals(listOf(3, 2, 1), listOf(mixed.count, mixed.upright, mixed.turned))
        val t = mixed.placements.single { it.rotated }
        assertEquals(listOf(60f, 0f, 40f, 60f), listOf(t.x, t.y, t.w, t.h))

    }

    @Test
    fun aMarginThatEatsTheSheetOrAStickerTooBigFitsNothing() {
        // A 50 mm margin on every side leaves no usable area, yet the margin is still reported.
        val eaten = FitCalculator.compute(100f, 100f, 10f, 10f, 50f, 0f, true)
        assertTrue(eaten.empty)
        assertEquals(50f, eaten.margin)
        assertTrue(FitCalculator.compute(210f, 297f, 300f, 300f, 0f, 0f, true).empty)
        // A negative gap also gives an empty result.
        assertTrue(FitCalculator.compute(210f, 297f, 10f, 10f, 0f, -1f, true).empty)
        // A size that only float error puts past the sheet still fits.
        assertEquals(3, FitCalculator.compute(100.00001f, 10f, 33.333336f, 10f, 0f, 0f, false).count)
    }
}
