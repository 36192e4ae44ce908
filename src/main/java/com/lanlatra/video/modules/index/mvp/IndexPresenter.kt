package com.lanlatra.video.modules.index.mvp

import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity

/** The home screen's start-up requests. */
interface IndexPresenter {
    fun loadAdActivities()

    fun checkUpdate()

    fun loadMessageCount()

    fun loadPopularizeInfo()

    /** The listener gets the server's answer, or null when the report failed. */
    fun reportActivity(activity: AdActivity, listener: (ActivityReportResult?) -> Unit)
}
