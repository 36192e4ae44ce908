/*
 * Each call is asynchronous and returns nothing. In IndexPresenterImpl, results reach IndexView,
 * except for loadConfig and reportActivity, whose callbacks carry them.
 */
package com.lanlatra.video.modules.index.mvp

import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity

/** The home screen's start-up requests. */
interface IndexPresenter {
    /** Puts the server's config into GlobalStore; [then] runs after the answer, or after a failure. */
    fun loadConfig(then: () -> Unit)

    fun loadAdActivities()

    fun checkUpdate()

    fun loadMessageCount()

    fun loadPopularizeInfo()

    /** The listener gets the server's answer, or null when the report failed. */
    fun reportActivity(activity: AdActivity, listener: (ActivityReportResult?) -> Unit)
}
