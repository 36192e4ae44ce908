/*
 * Callbacks the index presenter uses to give its host screen the outcome of an update check, the
 * ad activities and the message counts, one result per call.
 */
package com.lanlatra.video.modules.index.mvp

import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.AdActivity

/** MainActivity's side of IndexPresenter. */
interface IndexView : HostProvider {
    fun onUpdateCheckFailed()

    fun onUpdateInfo(info: UpdateBean)

    fun onAdActivities(list: List<AdActivity>)

    fun onMessageCount(messageCountType: MessageCountType)
}
