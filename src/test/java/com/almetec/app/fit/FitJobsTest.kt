/*
 * Drives the Fit tab through its views as a user would: typing into fields, choosing dropdown
 * items, flipping the rotate switch and pressing reset, then reading the count, detail and sheets
 * texts. Results are read straight after each edit, with no calculate button pressed. The asserted
 * texts show the dropdown positions used here: unit 1 is cm and 2 is inch; paper 0 is A2, 1 is A3
 * and 7 is Custom. The last test starts a second activity to check that inputs are restored.
 */
package com.almetec.app.fit

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.almetec.app.R
import com.almetec.app.TestFiles
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

/** Jobs 2, 3 and 4 on the Fit tab, as MainActivity shows it. */
@RunWith(RobolectricTestRunner::class)
class FitJobsTest {

    private fun Activity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /** Opens the dropdown and taps the item at [position]. */
    private fun Activity.choose(id: Int, position: Int) {
        val dd = requireViewById<AutoCompleteTextView>(id)
        dd.showDropDown()
        ShadowLooper.idleMainLooper()
        // The popup's list view is reached through AutoCompleteTextView's private mPopup field.
        val list = ReflectionHelpers.getField<ListPopupWindow>(dd, "mPopup").listView!!
        // Builds the item view and clicks it, so the widget's normal item-click path selects the
        // entry.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun stickersPerSheetWithDetailsSheetsAndPreview() {
        val a = TestFiles.startApp()
        // An em dash is shown while the inputs are incomplete.
        assertEquals("\u2014", a.text(R.id.tvCount))
        assertEquals(a.getString(R.string.result_hint), a.text(R.id.tvDetail))
        assertEquals(View.GONE, a.requireViewById<View>(R.id.rowCustomSheet).visibility)

        a.type(R.id.etStickerW, "50"); a.type(R.id.etStickerH, "50")
        a.type(R.id.etMargin, "5"); a.type(R.id.etGap, "2"); a.type(R.id.etNeeded, "40")
        // The same case as the tie in FitCalculatorTest: 15 stickers on portrait A4.
        assertEquals("15 per sheet", a.text(R.id.tvCount))
        assertEquals("50 x 50 mm on A4 portrait\n3 x 5 grid \u00b7 60.1% of the sheet used \u00b7 5 mm margin \u00b7 2 mm gap",
            a.text(R.id.tvDetail))
        // 40 needed at 15 per sheet rounds up to 3 sheets, which print 45, 5 more than needed.
        assertEquals("\u2192 3 sheets \u00b7 prints 45 (5 spare)", a.text(R.id.tvSheets))
        val preview = a.requireViewById<SheetPreviewView>(R.id.preview)
        // Draws the preview at its laid-out size and counts the pixels in the sticker fill colour.
        val drawn = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888).also { preview.draw(Canvas(it)) }
        val sticker = ContextCompat.getColor(a, R.color.sticker_fill)
        assertTrue(IntArray(drawn.width * drawn.height).also { drawn.getPixels(it, 0, drawn.width, 0, 0, drawn.width, drawn.height) }
            .count { it == sticker } > 1000)

        a.choose(R.id.ddUnit, 2)
        // "1,5" uses a decimal comma and is read as 1.5; 2 × 1.5 inch is 50.8 × 38.1 mm.
        a.type(R.id.etStickerW, "2"); a.type(R.id.etStickerH, "1,5"); a.type(R.id.etMargin, "0"); a.type(R.id.etGap, "0")
        assertEquals("inch", a.text(R.id.ddUnit))
        assertTrue(a.text(R.id.tvDetail), a.text(R.id.tvDetail).startsWith("2 x 1,5 inch (50.8 x 38.1 mm) on A4 "))

        a.choose(R.id.ddPaper, 7)
        assertEquals(View.VISIBLE, a.requireViewById<View>(R.id.rowCustomSheet).visibility)
        // With Custom chosen and no sheet size entered yet, the count goes back to the em dash.
        assertEquals("\u2014", a.text(R.id.tvCount))
        a.type(R.id.etSheetW, "110"); a.type(R.id.etSheetH, "80")
        // On 110 × 80 mm, a 50.8 × 38.1 mm sticker fits 2 across and 2 down.
        assertEquals("4 per sheet", a.text(R.id.tvCount))
        assertTrue(a.text(R.id.tvDetail), a.text(R.id.tvDetail).startsWith("2 x 1,5 inch (50.8 x 38.1 mm) on 110 x 80 mm\n2 x 2 grid"))

        a.type(R.id.etSheetW, "40"); a.type(R.id.etMargin, "1")
        // The usable area becomes 38 × 78 mm. The 50.8 mm width is too wide upright, and turned,
        // the 38.1 mm side just exceeds 38, so nothing fits and the sheets line is cleared.
        assertEquals("0", a.text(R.id.tvCount))
        assertEquals("A 50.8 x 38.1 mm sticker does not fit on this sheet with a 1 mm margin.", a.text(R.id.tvDetail))
        assertEquals("", a.text(R.id.tvSheets))

        a.choose(R.id.ddPaper, 1)
        assertEquals(View.GONE, a.requireViewById<View>(R.id.rowCustomSheet).visibility)
        assertTrue(a.text(R.id.tvDetail), a.text(R.id.tvDetail).contains(" on A3 "))
    }

    @Test
    fun resetClearsTheStickerAndKeepsUnitPaperAndSheet() {
        val a = TestFiles.startApp()
        a.choose(R.id.ddUnit, 1)
        a.choose(R.id.ddPaper, 7)
        a.type(R.id.etSheetW, "300"); a.type(R.id.etSheetH, "200")
        a.type(R.id.etStickerW, "5"); a.type(R.id.etStickerH, "4"); a.type(R.id.etNeeded, "10")
        a.type(R.id.etMargin, "3"); a.type(R.id.etGap, "1")
        // Rotation is switched off so the test can see reset turn it back on.
        a.requireViewById<MaterialSwitch>(R.id.swRotate).isChecked = false

        a.requireViewById<View>(R.id.btnReset).performClick()
        // Sticker size and the needed count are emptied, margin and gap go to 0, and the custom
        // sheet size and the unit stay.
        assertEquals(listOf("", "", "", "0", "0", "300", "200", "cm"),
            listOf(R.id.etStickerW, R.id.etStickerH, R.id.etNeeded, R.id.etMargin, R.id.etGap, R.id.etSheetW, R.id.etSheetH, R.id.ddUnit).map { a.text(it) })
        assertTrue(a.requireViewById<MaterialSwitch>(R.id.swRotate).isChecked)
        assertEquals("Custom", a.text(R.id.ddPaper))
        assertEquals("\u2014", a.text(R.id.tvCount))
    }

    @Test
    fun inputsComeBackWhenTheAppStartsAgain() {
        val first = TestFiles.startApp()
        first.choose(R.id.ddUnit, 1)
        first.choose(R.id.ddPaper, 0)
        first.type(R.id.etStickerW, "8"); first.type(R.id.etStickerH, "5"); first.type(R.id.etGap, "0,5")
        first.requireViewById<MaterialSwitch>(R.id.swRotate).isChecked = false
        val count = first.text(R.id.tvCount)
        // The second activity is a new instance, so the values it shows must come from stored
        // inputs, not from the old views.
        first.finish()

        val again = TestFiles.startApp()
        // The gap comes back exactly as typed, "0,5", and the count matches the one shown before
        // finishing.
        assertEquals(listOf("cm", "A2  (420 x 594 mm)", "8", "5", "0,5", count),
            listOf(R.id.ddUnit, R.id.ddPaper, R.id.etStickerW, R.id.etStickerH, R.id.etGap, R.id.tvCount).map { again.text(it) })
        assertFalse(again.requireViewById<MaterialSwitch>(R.id.swRotate).isChecked)
        assertTrue(again.text(R.id.tvDetail), again.text(R.id.tvDetail).startsWith("8 x 5 cm (80 x 50 mm) on A2 "))
    }
}
