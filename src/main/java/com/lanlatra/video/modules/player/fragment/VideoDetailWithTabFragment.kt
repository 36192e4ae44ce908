/*
 * Hosts two tabs of a video detail page, a detail view and a review list, and switches between
 * them by visibility. initViews adds the review fragment once, wires up the tabs and registers
 * with the activity. The activity then calls bindVideoDetail with the detail, either at once or
 * when it becomes known; until then the 一起看 and all-reviews buttons do nothing. The all-reviews
 * page is started for a result, and on RESULT_OK the review fragment is given the detail again.
 * The review total reaches the tab title through setCommentCount.
 */
package com.lanlatra.video.modules.player.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.video.modules.player.activity.VideoCommentListActivity
import com.lanlatra.video.modules.player.i.LoadingStateListener
import com.lanlatra.video.modules.player.i.VideoDetailActivity
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules_player.R
import lib.view.binding.delegate.bindView

/**
 * 视频详情页的标签页: the video's detail, with 一起看 opening a watch-together room for it, and its
 * reviews (VideoCommentListFragment), whose total shows in the review tab's title.
 */
class VideoDetailWithTabFragment : BaseFragment(R.layout.fragment_video_detail_with_tab),
    LoadingStateListener {

    private val detailTab: TextView by bindView(R.id.tv_tab_detail)
    private val commentTab: TextView by bindView(R.id.tv_tab_comment)
    private val detailView: View by bindView(R.id.ll_detail)
    private val commentView: View by bindView(R.id.fl_comment)
    private val vodNameView: TextView by bindView(R.id.tv_vod_name)
    private val scoreView: TextView by bindView(R.id.tv_score)
    private val allCommentsView: View by bindView(R.id.tv_all_comments)
    private val watchTogetherView: View by bindView(R.id.tv_watch_together)

    private var detail: IVideoDetail? = null

    override fun asFragment(): Fragment = this

    override fun initViews() {
        // After recreation the fragment manager restores the child fragment by itself, so adding
        // it again would stack a second list in the same container.
        if (childFragmentManager.findFragmentById(R.id.fl_comment) == null) {
            childFragmentManager.beginTransaction().add(R.id.fl_comment, VideoCommentListFragment()).commit()
        }
        detailTab.setOnClickListener { selectTab(false) }
        commentTab.setOnClickListener { selectTab(true) }
        allCommentsView.setOnClickListener { openAllComments() }
        watchTogetherView.setOnClickListener {
            detail?.let { startActivity(Intent(context, PlayerRoomDetailActivity::class.java).putExtra("video_id", it.id)) }
        }
        // The detail tab is the one shown first. Registration follows, so a detail that is already
        // known is bound into views that are ready.
        selectTab(false)
        (activity as VideoDetailActivity).addVideoDetailListener(this)
    }

    private fun selectTab(comments: Boolean) {
        detailTab.isSelected = !comments
        commentTab.isSelected = comments
        // The two views swap by visibility alone, so the review fragment stays loaded while it is
        // hidden.
        detailView.visibility = if (comments) View.GONE else View.VISIBLE
        commentView.visibility = if (comments) View.VISIBLE else View.GONE
    }

    override fun bindVideoDetail(detail: IVideoDetail) {
        this.detail = detail
        vodNameView.text = detail.videoDetail.vodName
        // commentScore is shown as it arrives, followed by 分.
        scoreView.text = "${detail.videoDetail.commentScore}分"
    }

    /**
     * Rebuilds the review tab's title from the total, as 影评 followed by the count.
     */
    fun setCommentCount(count: Int) {
        commentTab.text = "影评 $count"
    }

    private fun openAllComments() {
        // Before the detail arrives there is no video id to open, so the tap is ignored.
        val detail = detail ?: return
        // Sends the video id, its score and the review that the tab holds as editingComment, if
        // any. Request code 101 is matched again in onActivityResult.
        startActivityForResult(Intent(context, VideoCommentListActivity::class.java).apply {
            putExtra("video_id", detail.id)
            putExtra("video_comment_score", detail.videoDetail.commentScore)
            putExtra("comment", (childFragmentManager.findFragmentById(R.id.fl_comment) as? VideoCommentListFragment)?.editingComment)
        }, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A review written or liked in the list shows in the review tab too.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            // The review tab is reached through the listener interface, so it is refreshed by
            // binding the detail again. If the fragment is missing or the detail is unknown,
            // nothing happens.
            val tab = childFragmentManager.findFragmentById(R.id.fl_comment) as? LoadingStateListener
            detail?.let { tab?.bindVideoDetail(it) }
        }
    }
}
