/*
 * Fetches one video's detail and reports it to IVideoView.
 */
package com.lanlatra.video.mvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import frame.common.net.base.model.BaseApiModel

class VideoPresenter(context: Context) :
    BasePresenter<VideoPresenter.Repository, IVideoView>(context), IVideoPresenter {

    class Repository : BaseApiModel<VideoApi>()

    override fun createRepository() = Repository()

    override fun getVideoDetail(vodId: String, from: String?) {
        repository.run {
            bind(defaultApi.getVideoDetail(vodId, from)).subscribe({
                val detail = it.data
                // Success needs both isSuccess and data. An unsuccessful answer that still has
                // data reports false together with that data, while a thrown error gives (false,
                // null).
                view.onGetVideoDetail(it.isSuccess && detail != null, detail)
            }, { view.onGetVideoDetail(false, null) })
        }
    }
}
