/*
 * Opens a Media row's details dialog by picking one file through the Files button and tapping its
 * row. It then checks the dialog's texts, its paper preview, and its Share and Copy buttons.
 * ShadowDialog returns the latest dialog, and the chooser and clipboard are read through
 * Robolectric shadows. Share and Copy must both produce the one-line summary held in logoSummary.
 */
package com.almetec.app.media

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.almetec.app.R
import com.almetec.app.TestFiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** Jobs 10, 11 and 12: a row's details dialog, its Share and its Copy. */
@RunWith(RobolectricTestRunner::class)
class DetailsDialogTest {

    /**
     * For cutoutPng, 200 × 100 px at 11811 ppm is 300 dpi, or 16.9 × 8.5 mm. The opaque block
     * covers 100 × 50 of 20000 px, leaving 75% clear. 200 px across A4's 297 mm is about 17 dpi,
     * and across A3's 420 mm about 12.
     */
    private val logoSummary = "logo.png — PNG, 200 × 100 px · 16.9 × 8.5 mm @300 dpi, " +
        "transparent background ✓ (75.0% clear), A4 ✓ 17 dpi, A3 ✓ 12 dpi"

    /** Picks [name] from Files, taps its row and returns the dialog that opens. */
    private fun openDetails(activity: Activity, name: String, bytes: ByteArray): AlertDialog {
        TestFiles.openMediaTab(activity)
        TestFiles.pick(activity, R.id.btnFiles, listOf(TestFiles.write(name, bytes)))
        // Tapping the row's item view opens the dialog.
        TestFiles.awaitRows(activity, 1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        // The cast fails if the latest dialog is not an AlertDialog.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun tappingARowShowsItsDetailsAndTheSheetsTurn() {
        val activity = TestFiles.startApp()
        // 600 × 300 px at the assumed 300 dpi gives 50.8 × 25.4 mm.
        val d = openDetails(activity, "photo.jpg", TestFiles.jpeg(600, 300))
        assertTrue(d.isShowing)
        assertEquals("NOT TRANSPARENT", d.text(R.id.tvHeadline))
        assertEquals(ContextCompat.getColor(activity, R.color.verdict_bad), d.findViewById<TextView>(R.id.tvHeadline)!!.currentTextColor)
        assertTrue(d.text(R.id.tvExplain).startsWith("JPEG has no alpha channel at all"))
        assertTrue(d.text(R.id.tvFacts), d.text(R.id.tvFacts).startsWith("File: photo.jpg · ") &&
            d.text(R.id.tvFacts).contains("\nPixels: 600 × 300\nPrint size: 50.8 × 25.4 mm · 300 dpi (assumed)\n"))
        assertEquals("⚠ ${ArtworkAnalyzer.W_JPEG_PHOTO}\n\n⚠ ${ArtworkAnalyzer.W_ASSUMED_DPI}", d.text(R.id.tvWarnings))
        assertEquals(View.VISIBLE, d.findViewById<View>(R.id.preview)!!.visibility)

        val sheets = d.findViewById<PaperFitView>(R.id.paperFit)!!
        assertEquals(View.VISIBLE, sheets.visibility)
        // Nothing lays out the dialog's views in this test, so the view is given 600 × 300 px
        // before it is drawn.
        sheets.layout(0, 0, 600, 300)
        val drawn = Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).also { sheets.draw(Canvas(it)) }
        val edge = ContextCompat.getColor(activity, R.color.sheet_border)
        // More than 100 pixels in the sheet border colour show that a sheet outline was drawn.
        assertTrue(IntArray(600 * 300).also { drawn.getPixels(it, 0, 600, 0, 0, 600, 300) }.count { it == edge } > 100)
        val start = sheets.sheetLandscape
        d.findViewById<View>(R.id.btnRotate)!!.performClick()
        // The rotate button and a tap on the view itself each flip the sheet's orientation.
        assertEquals(!start, sheets.sheetLandscape)
        sheets.performClick()
        assertEquals(start, sheets.sheetLandscape)
    }

    @Test
    fun shareSendsTheSummaryThroughAChooser() {
        val activity = TestFiles.startApp()
        // The positive button is Share.
        openDetails(activity, "logo.png", TestFiles.cutoutPng()).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", logoSummary), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))
    }

    @Test
    fun copyPutsTheSummaryOnTheClipboard() {
        val activity = TestFiles.startApp()
        // The neutral button is Copy, which also shows a toast.
        openDetails(activity, "logo.png", TestFiles.cutoutPng()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        ShadowLooper.idleMainLooper()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(logoSummary, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("Summary copied", ShadowToast.getTextOfLatestToast())
    }
}
