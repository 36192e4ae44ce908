/*
 * Gives a page's video detail to its tabs whether they register before or after it loads.
 * addVideoDetailListener registers the tab and binds any detail already present;
 * setLoadingStateListener is left to the page.
 */
package com.lanlatra.video.modules.player.i

import com.lanlatra.bean2.IVideoDetail

/**
 * A page showing one video's detail; its tabs register to receive the detail once it is known.
 */
interface VideoDetailActivity {
    var videoDetail: IVideoDetail?

    fun setLoadingStateListener(listener: LoadingStateListener)

    /**
     * Registers the listener and, if the detail is already known, binds it at once.
     */
    fun addVideoDetailListener(listener: LoadingStateListener) {
        setLoadingStateListener(listener)
        // Covers a tab that registers after the detail is set; otherwise that tab would get no
        // detail from this call.
        videoDetail?.let { listener.bindVideoDetail(it) }
    }
}
