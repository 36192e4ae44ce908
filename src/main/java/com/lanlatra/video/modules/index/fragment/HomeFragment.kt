package com.lanlatra.video.modules.index.fragment

import com.lanlatra.video.modules_index.R

/** The home page (tab 0), in its plainest form. */
class HomeFragment : BaseFragment(R.layout.fragment_index_home) {

    /** Whether ad slots may show; MainPagerAdapter passes the config's flag on. */
    var adEnabled = false

    /** Set once MainActivity's start-up dialogs are through. */
    var startupFinished = false
        private set

    fun onStartupFinished() {
        startupFinished = true
    }
}
