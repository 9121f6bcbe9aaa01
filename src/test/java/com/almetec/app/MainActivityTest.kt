/*
 * Launches MainActivity under Robolectric and checks the first screen: the toolbar title, the two
 * tab labels in order, that the pager starts on page 0 and that a Fit input field is visible.
 * setup() takes the activity through create, start and resume before any check.
 */
package com.almetec.app

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Job 1: the app starts with its toolbar and the tabs Fit (shown) and Media. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startShowsToolbarAndTabsWithFitFirst() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs whatever was posted to the main thread during startup, so the views are read in
        // their settled state.
        ShadowLooper.idleMainLooper()
        assertEquals("AlmeTec", activity.requireViewById<MaterialToolbar>(R.id.toolbar).title)
        val tabs = activity.requireViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Fit", "Media"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        assertEquals(0, activity.requireViewById<ViewPager2>(R.id.pager).currentItem)
        assertEquals(View.VISIBLE, activity.requireViewById<View>(R.id.etStickerW).visibility)
    }
}
