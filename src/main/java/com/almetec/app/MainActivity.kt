/*
 * Hosts a two-page tabbed pager, fit page first and media page second, and routes incoming share
 * or view intents into the activity-scoped media view model. The launch intent is handled only on
 * a fresh start; later intents arrive through onNewIntent. Any intent yielding at least one URI
 * adds those URIs and switches to the media page.
 */
package com.almetec.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import com.almetec.app.databinding.ActivityMainBinding
import com.almetec.app.fit.FitFragment
import com.almetec.app.media.MediaFragment
import com.almetec.app.media.MediaViewModel

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private val mediaVm: MediaViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.pager.adapter = Pages(this)
        binding.pager.offscreenPageLimit = 1
        TabLayoutMediator(binding.tabs, binding.pager) { tab, pos ->
            tab.text = getString(if (pos == 0) R.string.tab_fit else R.string.tab_media)
        }.attach()

        // On recreation the same launch intent is still attached, so handling it again would add
        // its URIs twice.
        if (savedInstanceState == null) handleShare(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes later getIntent calls return this one.
        setIntent(intent)
        handleShare(intent)
    }

    private fun handleShare(intent: Intent?) {
        val i = intent ?: return
        // A missing multiple-stream list becomes empty; unrecognised actions also yield nothing.
        val uris: List<Uri> = when (i.action) {
            Intent.ACTION_SEND -> listOfNotNull(i.getParcelableExtra(Intent.EXTRA_STREAM))
            Intent.ACTION_SEND_MULTIPLE ->
                i.getParcelableArrayListExtra(Intent.EXTRA_STREAM) ?: emptyList()
            Intent.ACTION_VIEW -> listOfNotNull(i.data)
            else -> emptyList()
        }
        if (uris.isEmpty()) return
        mediaVm.add(this, uris)
        // Index 1 is where Pages creates the media fragment.
        binding.pager.setCurrentItem(1, false) // jump to Media
    }

    private class Pages(activity: AppCompatActivity) : FragmentStateAdapter(activity) {
        override fun getItemCount() = 2
        override fun createFragment(position: Int): Fragment =
            if (position == 0) FitFragment() else MediaFragment()
    }
}
