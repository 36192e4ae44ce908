package com.lanlatra.video.mvp

/**
 * 视频详情 presenter; the result reaches IVideoView.onGetVideoDetail.
 */
interface IVideoPresenter {
    /**
     * from: the page asking, sent along when given.
     */
    fun getVideoDetail(vodId: String, from: String?)
}
