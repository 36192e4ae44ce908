/*
 * Shows a video's paginated comment list together with the viewer's own score for that video.
 * Pages come from CommentPresenter and arrive in onVideoComments, which either appends them or,
 * after a score is submitted, replaces the whole list. Tapping the star opens ScoreDialog; a
 * submission updates the header and reloads from page 1, while a cancelled dialog restores the
 * previous mark. Likes and submissions set resultChanged, so finish hands the current comment back
 * to the caller with RESULT_OK.
 */
package com.lanlatra.video.modules.player.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.dp2px
import com.lanlatra.basic.util.formatTime
import com.lanlatra.basic.util.getDrawableCompat
import com.lanlatra.basic.widget.Star
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.presenter.CommentPresenter
import com.lanlatra.video.presenter.CommentPresenterBinding
import com.lanlatra.video.presenter.CommentView
import com.lanlatra.video.modules.player.adapter.CommentAdapter
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.dialog.ScoreDialog
import com.lanlatra.video.modules_player.R
import lib.view.binding.delegate.bindView

/**
 * 视频评论列表
 */
@BindPresenter(CommentPresenterBinding::class)
class VideoCommentListActivity : BaseActivity(), CommentView {
    private val rvComment by bindView<RecyclerView>(R.id.rv_comment)
    private val tvTitle by bindView<TextView>(R.id.tv_title)
    private val tvCommentNum by bindView<TextView>(R.id.tv_comment_num)
    private val tvStar by bindView<TextView>(R.id.tv_star)

    private val star by bindView<Star>(R.id.star)
    private val statusLayout by bindView<StatusLayout>(R.id.sl)
    private val tvStarLabel by bindView<TextView>(R.id.tv_star_label)

    private val commentPresenter by lazyPresenter<CommentPresenter>()

    /**
     * Only one of comment or reply is expected to be non-null; either way the like flips
     * resultChanged so the caller is told on finish.
     */
    private val adapter = CommentAdapter(
        { comment, reply ->
            if (comment != null) {
                commentPresenter.likeComment(comment.getId(), comment.getLikeStatus())
            } else if (reply != null) {
                commentPresenter.likeReply(reply.getId(), reply.getLikeStatus())
            }

            resultChanged = true
        },
        this
    )

    private var resultChanged = false
    private var videoId = 0
    /**
     * Next page to request; it only advances after a page that is not the last has been added.
     */
    private var page = 1
    private var comment: Comment? = null
    /**
     * Set after a score submission so the next request asks for page 1 and the response replaces
     * the list instead of appending.
     */
    private var refreshPending = false

    private fun setComment(comment: Comment?) {
        if (this.comment != comment) this.comment = comment
        // Also written back into the intent, so the intent's "comment" extra always follows the
        // latest own comment.
        intent.putExtra("comment", comment)
    }

    override fun notifyCreated() {
        // A null comment means the viewer has not rated this video yet.
        comment = intent.getParcelableExtra("comment")
        bindBackPressView(R.id.ib_back)
        tvTitle.text = "影评"
        onMyComment(comment)
        tvStar.text = intent.getFloatExtra("video_comment_score", 0f).toString()
        val videoId = intent.getIntExtra("video_id", 0)
        this.videoId = videoId
        rvComment.adapter = adapter
        star.setStarChangeLister {
            showScoreDialog(videoId, it)
        }
        // Retry and load-more both call notifyAttached, which re-requests the current page.
        statusLayout.setRetryOnClickListener { notifyAttached() }
        adapter.setOnLoadMoreListener { notifyAttached() }
    }

    override fun notifyAttached() {
        // Page size is 20; for example, after pages 1 and 2 have loaded page is 3, but a pending
        // refresh still requests page 1.
        commentPresenter.getVideoComments(videoId, if (refreshPending) 1 else page, 20, "1")
    }

    override fun onVideoComments(refresh: Boolean, data: BasePageBean<Comment>?) {
        // A non-refresh callback or null data counts as a failure: a full error state when nothing
        // is shown, otherwise only the load-more footer fails.
        if (!refresh || data == null) {
            if (adapter.isEmpty()) statusLayout.showError()
            else adapter.getLoadMoreView().loadFail()
        } else {
            statusLayout.showContent()
            // For example, a total of 49 shows the fixed "不足50人点评" label, while 120 shows
            // "120人点评".
            val label = if (data.getTotal() < 50) "不足50人点评"
            else "${data.getTotal()}人点评"
            tvCommentNum.text = label
            if (refreshPending) {
                // Reset here so that a non-last first page moves page on to 2 below.
                page = 1
                adapter.replaceData(data.getList())
                refreshPending = false
            } else {
                adapter.addData(data.getList())
            }
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                if (data.isLastPage()) {
                    adapter.getLoadMoreView().loadEnd()
                } else {
                    adapter.getLoadMoreView().loadComplete()
                    page++
                }
            }
        }
    }

    override fun finish() {
        // Without a like or score change no result is set, leaving the default result for the
        // caller.
        if (resultChanged) {
            setResult(Activity.RESULT_OK, Intent().apply {
                comment?.let { putExtra("comment", it) }
            })
        }
        super.finish()
    }

    override fun onMyComment(comment: Comment?) {
        setComment(comment)
        if (comment != null) {
            star.setMark(comment.getScore().toFloat())
            tvStarLabel.text =
                formatTime(
                    comment.getCreateTime() * 1000,
                    "yyyy-MM-dd"
                ) + "已点评"
            tvStarLabel.setCompoundDrawables(
                null,
                null,
                getDrawableCompat(context, R.drawable.icon_comment_write).apply {
                    // setCompoundDrawables draws nothing without bounds, so a 12dp square is set
                    // first.
                    val size = dp2px(context, 12f)
                    setBounds(0, 0, size, size)
                },
                null
            )
        } else {
            tvStarLabel.text = "轻按星星点评此片"
            star.setMark(0f)
        }
    }

    override fun getLayoutResId() = R.layout.activity_video_comment_list

    /**
     * 显示分数对话框
     */
    private fun showScoreDialog(videoId: Int, lastScore: Float) {
        // create may return null, in which case nothing is shown; the callback runs on submission
        // with the new comment.
        val dialog = ScoreDialog.create(context, comment, lastScore, videoId) {
            onMyComment(it)
            resultChanged = true
            refreshPending = true
            notifyAttached()
        }
        dialog?.apply {
            setOnDismissListener { onDialogDismiss(this, it) }
            show()
        }
    }

    private fun onDialogDismiss(dialog: ScoreDialog, di: DialogInterface) {
        // Cancelling leaves the star at the tapped value, so re-applying the stored comment
        // restores its old mark.
        if (!dialog.isSubmitted()) onMyComment(comment)
    }
}
