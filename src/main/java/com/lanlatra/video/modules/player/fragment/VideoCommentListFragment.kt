/*
 * Shows a paginated, sortable list of comments for a video, along with the signed-in user's own
 * review, likes, replies and expandable reply threads. The fragment is the CommentView for
 * CommentPresenter: user actions call presenter methods, and the presenter reports back through
 * callbacks such as onCommentsLoaded and onReplyMoreLoaded, which update CommentAdapter and the
 * StatusLayout. The callbacks and loaders share videoId, page, sortByHot, forceRefresh and
 * needCommentLoad. Loads use videoId, which stays 0 until bindVideoDetail runs, either from the
 * host activity's detail listener or after a change in login state.
 */
package com.lanlatra.video.modules.player.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.forEachIndexed
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.showSafely
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.glide.GlideApp
import com.lanlatra.basic.global.GlobalState
import com.lanlatra.basic.global.GlobalStates
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.removeFirstMatching
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.util.unsafeLazy
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.video.modules.player.adapter.CommentAdapter
import com.lanlatra.video.modules.player.i.LoadingStateListener
import com.lanlatra.video.modules.player.i.VideoDetailActivity
import com.lanlatra.video.presenter.CommentPresenter
import com.lanlatra.video.presenter.CommentPresenterBinding
import com.lanlatra.video.presenter.CommentView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.dialog.CommentEditDialog
import com.lanlatra.video.modules.player.dialog.ReplyEditDialog
import com.lanlatra.video.modules_player.R
import com.lanlatra.widget_lib.onRefresh
import lib.view.binding.delegate.bindView

/**
 * Registered with the host VideoDetailActivity as a detail listener, so each new video detail
 * arrives through bindVideoDetail.
 */
@BindPresenter(CommentPresenterBinding::class)
class VideoCommentListFragment : BaseFragment(R.layout.fragment_video_comment_list),
    CommentView, View.OnClickListener, LoadingStateListener {

    private val commentEditView: TextView by bindView(R.id.tv_comment_edit)
    private val commentTimeView: TextView by bindView(R.id.tv_comment_time)
    private val commentList: RecyclerView by bindView(R.id.rv_comment)
    private val orderContainer: LinearLayout by bindView(R.id.ll_order_container)
    private val headImage: ImageView by bindView(R.id.iv_head_img)
    private val refreshLayout: SwipeRefreshLayout by bindView(R.id.srl)
    /**
     * A non-null comment takes precedence over the reply. The item's current isLiked state is
     * passed along with its id.
     */
    private val commentAdapter = CommentAdapter({ comment: Comment?, reply: CommentReply? ->
        if (comment != null) {
            presenter.likeComment(comment.id, comment.isLiked)
        } else if (reply != null) {
            presenter.likeReply(reply.id, reply.isLiked)
        }
    }, this)
    /**
     * Created on first access by wrapping refreshLayout. Weight 1 with height 0 makes it fill the
     * remaining height of its parent, which the cast requires to be a LinearLayout. It starts in
     * the loading state.
     */
    private val statusLayout by unsafeLazy {
        StatusLayout.wrap(refreshLayout).apply {
            (layoutParams as LinearLayout.LayoutParams).apply {
                weight = 1f
                height = 0
            }
            showLoading()
        }
    }

    private val presenter: CommentPresenter by lazyPresenter()
    private var videoId = 0

    /**
     * True once the user's own comment has been requested or set, so requestCommentsOnce skips
     * further requests until clearCommentRequest resets it.
     */
    private var needCommentLoad = false

    /** The signed-in user's own review of the video, which the review list opens with. */
    var editingComment: Comment? = null
        private set

    /**
     * When true, the next successful page replaces the adapter's list instead of being appended.
     */
    private var forceRefresh = false

    /**
     * Sent to the server as sort code 2 when true and 1 when false.
     */
    private var sortByHot = true

    /**
     * Next page to request. It is only incremented after a page that is not the last one loads.
     */
    private var page = 1

    override fun asFragment(): Fragment {
        return this
    }

    // The user's own comment on the video is requested only once
    private fun requestCommentsOnce() {
        // A logged-out user triggers no request, and the flag stays false.
        if (!needCommentLoad && User.isLogin()) {
            presenter.loadUserComment(videoId)
            needCommentLoad = true
        }
    }

    /**
     * Empties the list and restarts at page 1 without setting forceRefresh, so the first page is
     * appended to an empty adapter.
     */
    private fun resetComments() {
        commentAdapter.loadMoreModule.reset()
        commentAdapter.setRepliesChanged(true)
        commentAdapter.clear()
        page = 1
        statusLayout.showLoading()
        loadComments()
    }

    override fun bindVideoDetail(detail: IVideoDetail) {
        if (User.isLogin()) {
            headImage.loadImage(User.getInstance().avatar) {
                placeholder(R.drawable.ic_default_head_img)
            }
        } else {
            // Clears any pending Glide request so a late avatar load cannot replace the default
            // image.
            GlideApp.with(headImage).clear(headImage)
            headImage.setImageResource(R.drawable.ic_default_head_img)
        }

        videoId = detail.id
        if (User.isLogin()) {
            statusLayout.showLoading()
            // Resetting the flag first makes every bind fetch the own comment for the newly bound
            // video.
            clearCommentRequest()
            requestCommentsOnce()
        } else {
            statusLayout.showContent()
            // Also sets needCommentLoad, so a logged-out user never triggers an own-comment
            // request.
            setEditingComment(null)
        }
        // The first page of the new video replaces whatever the previous video left in the
        // adapter.
        forceRefresh = true
        commentAdapter.clear()
        commentAdapter.loadMoreModule.reset()
        statusLayout.showLoading()
        loadComments()
    }

    /**
     * Marking the comment as loaded stops requestCommentsOnce from fetching over a value the
     * presenter or edit dialog has just supplied.
     */
    override fun setEditingComment(comment: Comment?) {
        needCommentLoad = true
        editingComment = comment
    }

    override fun clearCommentRequest() {
        needCommentLoad = false
    }

    override fun onCommentPublished(success: Boolean) {
        if (success) {
            resetComments()
        }
    }

    override fun onCommentsLoaded(success: Boolean, bean: BasePageBean<Comment>?) {
        if (success && bean != null) {
            statusLayout.showContent()
            (parentFragment as? VideoDetailWithTabFragment)?.setCommentCount(bean.total)
            if (forceRefresh) {
                page = 1
                commentAdapter.setList(bean.list)
                forceRefresh = false
            } else {
                commentAdapter.addData(bean.list)
            }
            // Checked after merging, so an empty first page shows the empty state. For example,
            // page 1 that is not the last leaves page at 2 for the next load-more request.
            if (commentAdapter.isEmpty()) {
                statusLayout.showEmpty()
            } else if (bean.isLastPage) {
                commentAdapter.loadMoreModule.loadMoreEnd()
            } else {
                page++
                commentAdapter.loadMoreModule.loadMoreComplete()
            }
        } else {
            // The error screen is shown only when nothing is displayed. Otherwise the load-more
            // footer reports the failure and can be retried.
            if (commentAdapter.isEmpty()) {
                statusLayout.showError()
            } else {
                commentAdapter.loadMoreModule.loadMoreFail()
            }
        }
        // Runs for success and failure alike, so the pull-to-refresh spinner always stops.
        refreshLayout.isRefreshing = false
    }

    override fun onReplyDeleted(replyBean: CommentReply) {
        // Decrements the parent comment's replyCount before the reply is removed from any list.
        replyBean.comment.replyCount = replyBean.comment.replyCount - 1
        val replyMoreList = replyBean.comment.replyMore.replies
        // No expanded replies: the reply lives in the comment's preview list
        if ((replyMoreList.isNullOrEmpty()
                && (replyBean.comment.replyMore.replyListCache?.isNullOrEmpty() != false))
        ) {
            replyBean.comment.replies?.remove(replyBean)
            replyBean.comment.replyMore.replyListCache?.removeFirstMatching { it.id == replyBean.id }
            replyBean.comment.replyMore.replies?.removeFirstMatching { it.id == replyBean.id }
            commentAdapter.setRepliesChanged(true)
            commentAdapter.notifyDataSetChanged()
            return
        }
        // In this branch the preview list is matched by id, while the expanded list and the cache
        // are matched by the object itself.
        replyBean.comment.replies?.removeFirstMatching { it.id == replyBean.id }
        replyBean.comment.replyMore.replyListCache?.remove(replyBean)
        replyBean.comment.replyMore.replies?.remove(replyBean)
        commentAdapter.setRepliesChanged(true)
        commentAdapter.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onReplyMoreLoaded(
        replyMore: CommentReplyMore,
        list: List<CommentReply>,
        isLastPage: Boolean
    ) {
        // oldReplyMoreCount and wasCollapsed are read before the new replies are appended, because
        // both feed the change notifications below.
        val oldReplyMoreCount = replyMore.itemCount
        val wasCollapsed = (replyMore.replies.isNullOrEmpty())
        val replyMoreList = replyMore.replies ?: ArrayList<CommentReply>().also { replyMore.replies = it }
        replyMoreList.addAll(list)
        // After the last page the counter goes back to 1 and isLoadEnd is set. Otherwise the next
        // request moves to the following page.
        if (isLastPage) {
            replyMore.page = 1
            replyMore.isLoadEnd = true
        } else {
            replyMore.page++
        }
        replyMore.loading = false
        replyMore.expanded = true
        commentAdapter.setRepliesChanged(true)
        // Example: with firstReplyPosition 10, an old count of 3 and a new count of 8, a collapsed
        // list refreshes rows 10 to 12, then row 13 is changed and 5 rows are inserted at 13.
        val firstReplyPosition = replyMore.firstReplyPosition
        val afterReplyMoreCount = replyMore.itemCount
        if ((firstReplyPosition != RecyclerView.NO_POSITION)
            && afterReplyMoreCount > oldReplyMoreCount
        ) {
            // The notifications are run through the adapter's post call instead of immediately.
            commentAdapter.post {
                if (wasCollapsed) {
                    commentAdapter.notifyItemRangeChanged(firstReplyPosition, oldReplyMoreCount)
                }
                commentAdapter.notifyItemChanged(firstReplyPosition + oldReplyMoreCount )
                commentAdapter.notifyItemRangeInserted(firstReplyPosition + oldReplyMoreCount, afterReplyMoreCount - oldReplyMoreCount)
            }
        } else {
            // Falls back to a full refresh when the first reply row has no position or no rows
            // were added.
            commentAdapter.notifyDataSetChanged()
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onReplyLoadError(replyMore: CommentReplyMore) {
        // Clears the loading flag so the thread no longer shows as loading and can be requested
        // again.
        replyMore.loading = false
        commentAdapter.notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_comment_edit -> {
                if (User.isLogin()) {
                    // Opens with the user's existing review and its score, with 0 as the default
                    // score. Submitting stores the new comment and reloads the first page.
                    val commentDialog = CommentEditDialog.create(
                        context,
                        editingComment,
                        editingComment?.score ?: 0F,
                        videoId
                    ) { comment ->
                        setEditingComment(comment)
                        forceRefresh = true
                        loadComments()
                    }
                    // create can return null, in which case no dialog is shown.
                    commentDialog?.let {
                        it.setOnDismissListener { _ ->
                            if (!(commentDialog.isSubmitted())) {
                                // Dismissing without submitting resets the dialog to the stored
                                // comment, discarding unsent edits.
                                commentDialog.setComment(editingComment)
                            }
                        }
                        it.show()
                    }
                } else {
                    context.startLogin()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 102 only. With RESULT_OK, the like state and counts are copied onto the row
        // with the same id; a missing extra returns early, and if no row matches, nothing changes.
        // Result code 11 reloads the whole list.
        if (requestCode == 102) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val comment: Comment = data?.getParcelableExtra("comment") ?: return
                    commentAdapter.data.firstOrNull { it.id == comment.id }.apply {
                        this?.apply {
                            isLiked = comment.isLiked
                            likeCount = comment.likeCount
                            replyCount = comment.replyCount
                            commentAdapter.notifyDataSetChanged()
                        }
                    }
                }

                11 -> {
                    resetComments()
                }
            }
        }
    }

    override fun initViews() {
        commentList.adapter = commentAdapter
        commentAdapter.setOnReplySubmitListener { commentId, replyId, content, isRootCommentReply ->
            if (isRootCommentReply) {
                // isRootCommentReply chooses between replying to the comment and replying to a
                // reply. Null content is sent as an empty string.
                presenter.replyComment(commentId, replyId, content ?: "")
            } else {
                presenter.replyToReply(commentId, replyId, content ?: "")
            }
        }
        // A null reply means the whole comment is being deleted.
        commentAdapter.setOnDeleteListener { comment, reply ->
            if (reply == null) {
                presenter.deleteComment(comment.id)
            } else {
                presenter.deleteReply(reply)
            }
        }
        commentAdapter.setOnLoadMoreReplyListener {
            // Here the sort code is passed as an Int, 2 for hot and 1 otherwise.
            presenter.loadMoreReplies(it, if (sortByHot) 2 else 1)
        }
        commentAdapter.setOnReplyClickListener { comment, reply ->
            if (User.isLogin()) {
                ReplyEditDialog(
                    this.context,
                    comment,
                    reply?.id
                ) { resetComments() }.apply {
                    // The hint addresses the reply's author when a reply was tapped, and the
                    // comment's author otherwise.
                    setHint("回复@${reply?.nickname ?: comment.nickname}")
                    showSafely()
                }
            } else {
                context.startLogin()
            }
        } //评论或者回复评论

        // The cast requires the host activity to be a VideoDetailActivity.
        val activity = activity as VideoDetailActivity
        activity.addVideoDetailListener(this)
        // Rebinds the current detail whenever the User state changes, so the avatar, the own
        // review and the list follow login and logout.
        GlobalStates.observe(
            this,
            User::class.java,
            GlobalState.Observer<User> {
                activity.videoDetail?.apply(::bindVideoDetail)
            },
            false,
            false
        )
        commentEditView.setOnClickListener(this)
        // Pull-to-refresh always refetches the first page.
        refreshLayout.onRefresh {
            forceRefresh = true
            loadComments()
        }
        // Retry and load-more continue from the stored page.
        statusLayout.setRetryOnClickListener {
            loadComments()
        }
        commentAdapter.setOnLoadMoreListener {
            loadComments()
        }
        setSortByHot(true)
        // The child at index 1 selects the non-hot order, and any other index selects hot. Tapping
        // the child that is already selected does nothing.
        orderContainer.forEachIndexed { index, child ->
            child.setOnClickListener { view ->
                if (!view.isSelected) {
                    setSortByHot(index != 1)
                    resetComments()
                }
            }
        }
    }

    protected fun loadComments() {
        // A forced refresh requests the first page without touching the stored page
        var page = this.page
        if (forceRefresh) {
            page = 1
            // Resets the load-more footer so a list that had reached its end can page again.
            commentAdapter.loadMoreModule.reset()
        }
        // Also requests the user's own comment if that has not been done yet. Pages hold 20
        // comments.
        requestCommentsOnce()
        presenter.loadComments(
            videoId,
            page, 20,
            if (sortByHot) "2" else "1"
        )
    }

    /**
     * Assumes orderContainer has at least two children. It marks the one matching the order as
     * selected and passes the order to the adapter.
     */
    private fun setSortByHot(sortByHot: Boolean) {
        this.sortByHot = sortByHot
        if (this.sortByHot) {
            orderContainer.getChildAt(0).isSelected = true
            orderContainer.getChildAt(1).isSelected = false
        } else {
            orderContainer.getChildAt(0).isSelected = false
            orderContainer.getChildAt(1).isSelected = true
        }
        commentAdapter.setSortByHot(this.sortByHot)
    }
}
