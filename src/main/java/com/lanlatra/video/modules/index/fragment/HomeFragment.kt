/*
 * A layout-only page; MainPagerAdapter keeps it so the home screen can reach it.
 */
package com.lanlatra.video.modules.index.fragment

import com.lanlatra.video.modules_index.R

/** The home page (tab 0), in its plainest form. */
class HomeFragment : BaseFragment(R.layout.fragment_index_home) {

    fun onStartupFinished() {
    }
}
