/*
 * Starts MainActivity with share and view intents and checks that each incoming file becomes a row
 * on the Media page with the expected verdict. Files are written by TestFiles.write and passed as
 * file Uris. verdicts waits for the background analysis before it reads any row text, and page
 * reports which pager page is shown, where 1 is Media.
 */
package com.almetec.app

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Job 7: files sent or opened from another app are checked on the Media page. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    /**
     * Blocks until the list holds exactly count rows, then reads each row's verdict text in
     * adapter order.
     */
    private fun verdicts(activity: android.app.Activity, count: Int): List<String> {
        val list = TestFiles.awaitRows(activity, count)
        return (0 until count).map { TestFiles.row(list, it, R.id.tvVerdict).text.toString() }
    }

    private fun page(activity: android.app.Activity) = activity.requireViewById<ViewPager2>(R.id.pager).currentItem

    @Test
    fun sendAndSendMultipleListEachFileOnTheMediaPage() {
        val one = Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, TestFiles.write("sent.png", TestFiles.cutoutPng()))
        val a = TestFiles.startApp(one)
        assertEquals(1, page(a))
        assertEquals(listOf("TRANSPARENT"), verdicts(a, 1))

        val two = Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM,
            arrayListOf<Uri>(TestFiles.write("one.jpg", TestFiles.jpeg(8, 8)), TestFiles.write("two.txt", "text".toByteArray())))
        val b = TestFiles.startApp(two)
        assertEquals(1, page(b))
        assertEquals(listOf("NOT TRANSPARENT", "CAN'T READ"), verdicts(b, 2))
    }

    @Test
    fun viewWhileRunningIsAddedAndARecreatedActivityAddsNothingTwice() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(0, page(controller.get()))
        // newIntent delivers ACTION_VIEW to the activity that is already running, which must
        // switch to Media and add the file.
        controller.newIntent(Intent(Intent.ACTION_VIEW, TestFiles.write("viewed.png", TestFiles.cutoutPng())))
        ShadowLooper.idleMainLooper()
        assertEquals(1, page(controller.get()))
        assertEquals(listOf("TRANSPARENT"), verdicts(controller.get(), 1))

        // After recreate the activity still carries the view intent, yet the list must show the
        // one row only once, with no progress left visible and no empty-list text.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        val again = controller.get()
        assertEquals(View.GONE, again.requireViewById<View>(R.id.progress).visibility)
        assertEquals(listOf("TRANSPARENT"), verdicts(again, 1))
        assertEquals(View.GONE, again.requireViewById<TextView>(R.id.tvEmpty).visibility)
    }
}
