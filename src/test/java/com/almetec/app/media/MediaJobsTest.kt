/*
 * Robolectric tests that drive the Media tab end to end through the TestFiles helpers. Each test
 * starts the app, opens the tab, hands files to a picker button, waits with awaitRows for the list
 * to reach a row count, and then reads the TextViews of each row by adapter position. Rows arrive
 * after the pick returns, so every check of row content comes after an awaitRows call. The margin
 * switch and Clear change the same list, so it is awaited again after each click.
 */
package com.almetec.app.media

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.almetec.app.R
import com.almetec.app.TestFiles
import com.google.android.material.switchmaterial.SwitchMaterial
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 5, 6, 8 and 9: the Media tab's pickers, margin switch and Clear. */
@RunWith(RobolectricTestRunner::class)
class MediaJobsTest {

    @Test
    fun filesPickedFromFilesGetOneRowEach() {
        val activity = TestFiles.startApp()
        TestFiles.openMediaTab(activity)
        // Before anything is picked, the empty-state text is showing.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.tvEmpty).visibility)
        TestFiles.pick(activity, R.id.btnFiles, listOf(
            TestFiles.write("logo.png", TestFiles.cutoutPng()),
            TestFiles.write("photo.jpg", TestFiles.jpeg(64, 48)),
            TestFiles.write("notes.txt", "just some words".toByteArray()),
        ))
        // This is checked straight after the pick and before awaitRows, while the rows are still
        // being worked out.
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.progress).visibility)
        val list = TestFiles.awaitRows(activity, 3)
        assertEquals(View.GONE, activity.requireViewById<View>(R.id.tvEmpty).visibility)

        // These local helpers read the visible text or colour of a view in the row at an adapter
        // position.
        fun text(pos: Int, id: Int) = TestFiles.row(list, pos, id).text.toString()
        fun color(pos: Int) = TestFiles.row(list, pos, R.id.tvVerdict).currentTextColor

        assertEquals("logo.png", text(0, R.id.tvName))
        assertEquals("TRANSPARENT", text(0, R.id.tvVerdict))
        assertEquals(ContextCompat.getColor(activity, R.color.verdict_good), color(0))
        // Only the prefix is pinned. The actual text is passed as the failure message. The numbers
        // work out as 200 px / 300 dpi × 25.4 = 16.9 mm and 100 px gives 8.5 mm.
        assertTrue(text(0, R.id.tvInfo), text(0, R.id.tvInfo).startsWith("PNG · 200 × 100 px · 16.9 × 8.5 mm · 300 dpi · "))
        // With no margin by default, the 16.9 × 8.5 mm artwork fills A4 turned sideways: 297 /
        // 16.9 ≈ 17.5× and 300 / 17.5 ≈ 17 dpi. On A3, 420 / 16.9 ≈ 24.8× and 300 / 24.8 ≈ 12 dpi.
        assertEquals("A4 ✓ 17 dpi     A3 ✓ 12 dpi", text(0, R.id.tvFit))
        // The row also gets a thumbnail drawable.
        assertNotNull(list.findViewHolderForAdapterPosition(0)!!.itemView.requireViewById<ImageView>(R.id.thumb).drawable)

        assertEquals("NOT TRANSPARENT", text(1, R.id.tvVerdict))
        assertEquals(ContextCompat.getColor(activity, R.color.verdict_bad), color(1))
        assertTrue(text(1, R.id.tvInfo), text(1, R.id.tvInfo).startsWith("JPEG · 64 × 48 px · "))

        assertEquals("notes.txt", text(2, R.id.tvName))
        assertEquals("CAN'T READ", text(2, R.id.tvVerdict))
        assertEquals("Not a file type AlmeTec understands (txt)", text(2, R.id.tvInfo))
        // An unreadable file has no fit line at all, not just an empty one.
        assertEquals(View.GONE, TestFiles.row(list, 2, R.id.tvFit).visibility)
    }

    @Test
    fun photoFromTheGalleryGetsARow() {
        val activity = TestFiles.startApp()
        TestFiles.openMediaTab(activity)
        // The gallery button feeds the same row pipeline as the files button.
        TestFiles.pick(activity, R.id.btnGallery, listOf(TestFiles.write("shot.jpg", TestFiles.jpeg(32, 32))))
        val list = TestFiles.awaitRows(activity, 1)
        assertEquals("shot.jpg", TestFiles.row(list, 0, R.id.tvName).text.toString())
        assertEquals("NOT TRANSPARENT", TestFiles.row(list, 0, R.id.tvVerdict).text.toString())
    }

    @Test
    fun marginSwitchRefitsTheRowsAndClearEmptiesTheList() {
        val activity = TestFiles.startApp()
        TestFiles.openMediaTab(activity)
        TestFiles.pick(activity, R.id.btnFiles, listOf(TestFiles.write("a4.png", TestFiles.a4Png())))
        var list = TestFiles.awaitRows(activity, 1)
        fun fit() = TestFiles.row(list, 0, R.id.tvFit).text.toString()
        // The artwork is A4-sized at 100 dpi, so A3 gives 100 / 1.414 ≈ 71 dpi.
        assertEquals("A4 ✓ 100 dpi     A3 ✓ 71 dpi", fit())

        // A 3 mm margin on each side reproduces these numbers. A4 leaves 204 mm of 210, so 97% and
        // 100 / 0.971 ≈ 103 dpi. A3 leaves 291 mm, so 291 / 210 ≈ 1.386× and 72 dpi. The list
        // reference is taken again from awaitRows.
        activity.requireViewById<SwitchMaterial>(R.id.swMargin).performClick()
        list = TestFiles.awaitRows(activity, 1)
        assertEquals("A4 ✗ 97% 103 dpi     A3 ✓ 72 dpi", fit())
        // A second click turns the margin off and brings back the first fit text.
        activity.requireViewById<SwitchMaterial>(R.id.swMargin).performClick()
        list = TestFiles.awaitRows(activity, 1)
        assertEquals("A4 ✓ 100 dpi     A3 ✓ 71 dpi", fit())

        activity.requireViewById<View>(R.id.btnClear).performClick()
        // This waits for the adapter to reach zero rows before the checks.
        TestFiles.awaitRows(activity, 0)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.requireViewById<TextView>(R.id.tvEmpty).visibility)
    }
}
