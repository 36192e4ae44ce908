/*
 * Implemented by screens that VideoPresenter reports each detail request to.
 */
package com.lanlatra.video.mvp

import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.bean2.VideoDetail

interface IVideoView : HostProvider {
    /** The detail, or (false, null) on failure. */
    fun onGetVideoDetail(success: Boolean, detail: VideoDetail?)
}
