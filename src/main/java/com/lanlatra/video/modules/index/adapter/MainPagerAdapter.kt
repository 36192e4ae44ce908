/*
 * Supplies the four home pages to ViewPager2 and keeps them by position in fragments, so callers
 * can reach a live page through getFragment, homeFragment or messageFragment. Those two fields
 * reuse any fragment that FragmentManager restored under tag f0 or f2 and otherwise make new ones.
 * This keeps each field and its shown page as the same object.
 */
package com.lanlatra.video.modules.index.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.lanlatra.video.modules.index.fragment.DynamicFragment
import com.lanlatra.video.modules.index.fragment.HomeFragment
import com.lanlatra.video.modules.index.fragment.MeFragment
import com.lanlatra.video.modules.index.fragment.MessageFragment

/** The home screen's pages: 0 home, 1 square, 2 message, 3 me. */
class MainPagerAdapter(activity: FragmentActivity, adEnabled: Boolean) : FragmentStateAdapter(activity) {

    /** After a recreation ViewPager2 restores the pages, tagged "f" and their id, without createFragment. */
    private val fragments = Array(4) { activity.supportFragmentManager.findFragmentByTag("f$it") }
    val homeFragment = fragments[0] as? HomeFragment ?: HomeFragment()
    val messageFragment = fragments[2] as? MessageFragment ?: MessageFragment()

    override fun getItemCount() = fragments.size

    /**
     * Each created page is written back into fragments; pages 1 and 3 are new instances every
     * time.
     */
    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> homeFragment
        1 -> DynamicFragment()
        2 -> messageFragment
        else -> MeFragment()
    }.also { fragments[position] = it }

    /**
     * Returns null outside 0..3, and also for a page that is neither created nor restored yet.
     */
    fun getFragment(index: Int): Fragment? = fragments.getOrNull(index)

    fun setAdEnabled(enabled: Boolean) {
    }
}
