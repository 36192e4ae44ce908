/*
 * Loads a video's detail by the intent extra "video_id" and passes it to every registered
 * LoadingStateListener. notifyCreated adds the tab fragment and shows the loading status.
 * notifyAttached and the retry button ask the presenter for the detail. onGetVideoDetail shows an
 * error, or swaps in the new detail, sets the title and notifies every listener.
 */
package com.lanlatra.video.modules.player.activity

import android.widget.FrameLayout
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.simpleLazy
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.video.modules.player.fragment.VideoDetailWithTabFragment
import com.lanlatra.video.modules.player.i.LoadingStateListener
import com.lanlatra.video.modules.player.i.VideoDetailActivity
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.mvp.IVideoPresenter
import com.lanlatra.video.mvp.IVideoView
import com.lanlatra.video.mvp.VideoPresenter
import lib.view.binding.delegate.bindView

/**
 * 视频详情 (extra "video_id"): loads the video's detail and hands it to its tabs.
 */
@BindPresenter(VideoPresenter::class)
class PlayerVideoDetailActivity : BaseActivity(R.layout.activity_player_video_detail), IVideoView,
    VideoDetailActivity {

    override var videoDetail: IVideoDetail? = null

    private val listeners = ArrayList<LoadingStateListener>()
    private val presenter: IVideoPresenter by lazyPresenter()
    private val titleBar: DefaultTitleBar by bindView(R.id.titleBar)
    private val container: FrameLayout by bindView(R.id.fl_container)
    private lateinit var statusLayout: StatusLayout
    /**
     * A missing extra gives 0, which is still sent to the presenter as "0".
     */
    private val videoId by simpleLazy { intent.getIntExtra("video_id", 0) }

    override fun notifyCreated() {
        // After recreation the fragment manager restores the fragment, so a new one is added only
        // when the container is empty; otherwise the tabs would be stacked twice.
        if (supportFragmentManager.findFragmentById(R.id.fl_container) == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fl_container, VideoDetailWithTabFragment()).commit()
        }
        statusLayout = StatusLayout.createDefaultStatusLayout(container)
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener { notifyAttached() }
    }

    override fun notifyAttached() {
        presenter.getVideoDetail(videoId.toString(), null)
    }

    override fun onGetVideoDetail(success: Boolean, detail: VideoDetail?) {
        if (!success || detail == null) {
            statusLayout.showError()
            return
        }
        // Any previous detail gets destroy before it is replaced; on the first load there is none.
        videoDetail?.destroy()
        videoDetail = detail
        titleBar.setTitle(detail.vodName)
        statusLayout.showContent()
        // Listeners registered after this point only hear about later loads; videoDetail holds the
        // current detail.
        listeners.forEach { it.bindVideoDetail(detail) }
    }

    override fun setLoadingStateListener(listener: LoadingStateListener) {
        // Registering the same listener twice keeps one entry, so it is notified once per load.
        if (listener !in listeners) listeners.add(listener)
    }
}
