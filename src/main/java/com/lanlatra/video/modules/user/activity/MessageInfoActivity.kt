/*
 * Displays one message whose id comes from the intent extra "_id", or 0 if it is absent.
 * notifyAttached asks the presenter for the detail. onDetailLoaded fills the title, content and
 * time, then fills or hides the embedded video card, then switches the status layout to content.
 * onError shows the error state, and its retry reloads the same id.
 */
package com.lanlatra.video.modules.user.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.adapter.CommonViewHolder
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.formatTime
import com.lanlatra.basic.util.placeholderDrawable
import com.lanlatra.basic.util.simpleLazy
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.feature.account.contract.MessagePresenter
import com.lanlatra.video.feature.account.contract.MessageResultView
import com.lanlatra.video.account.contract.MessageView
import com.lanlatra.video.modules.user.bean.MessageDetail
import com.lanlatra.video.modules_user.R
import lib.video.text.episodeText
import lib.video.text.tagText
import lib.view.binding.delegate.bindView

@BindPresenter(MessagePresenter::class)
internal class MessageInfoActivity : BaseActivity(R.layout.activity_message_info), MessageResultView {

    private val statusLayout: StatusLayout by bindView(R.id.sl)
    private val presenter: MessageView by lazyPresenter()

    /**
     * Read from the intent once, on first use, and reused by every reload.
     */
    private val messageId by simpleLazy { intent.getIntExtra("_id", 0) }

    private val titleView: TextView by bindView(R.id.tv_message_title)
    private val contentTextView: TextView by bindView(R.id.tv_content)
    private val timeView: TextView by bindView(R.id.tv_time)

    /**
     * Created on first use and kept, so each later load refills the same holder.
     */
    private val videoInfoHolder by simpleLazy { CommonViewHolder(findViewById(R.id.rl_video_info)) }

    override fun notifyAttached() {
        presenter.loadMessageDetail(messageId)
    }

    override fun onDetailLoaded(detail: MessageDetail) {
        titleView.text = detail.title
        contentTextView.text = detail.content
        // The value is scaled by 1000 before formatting, and it is converted to Long first because
        // any value above 2,147,483 would overflow Int once multiplied.
        timeView.text = formatTime(detail.time.toLong() * 1000)
        val video = detail.video
        videoInfoHolder.apply {
            if (video != null) {
                // Visibility is set in both branches, so a later reload that has a video restores
                // a card hidden by an earlier one.
                itemView.visibility = View.VISIBLE
                loadImage(R.id.iv_video_cover, video.cover) {
                    centerCrop()
                    placeholder(this@MessageInfoActivity.context.placeholderDrawable())
                }
                setText(R.id.tv_video_title, video.title)
                setText(R.id.tv_video_tag, video.tagText())
                setText(R.id.tv_video_actor, video.actor)
                setText(R.id.tv_video_episode, video.episodeText())
                setText(
                    R.id.tv_video_score,
                    this@MessageInfoActivity.context.getString(R.string.fraction, video.score.toString())
                )
                setOnClickListener(VideoClickAction(video, this@MessageInfoActivity))
            } else {
                itemView.visibility = View.GONE
            }
        }
        statusLayout.showContent()
    }

    override fun onError(error: Throwable?, extra: Any?) {
        statusLayout.showError()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        statusLayout.setRetryOnClickListener { notifyAttached() }
    }
}
