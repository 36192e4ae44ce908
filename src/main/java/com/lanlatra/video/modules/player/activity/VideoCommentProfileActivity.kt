/*
 * Shows a reviewer's profile header and their paginated list of comments. notifyAttached works in
 * two steps: it fetches member info first, and onMemberInfo stores it and calls notifyAttached
 * again to fetch comments 10 per page. A User event retitles the screen and reloads from page 1.
 * The comment matching the "comment_id" extra is tracked across likes and child-screen results.
 * finish returns it with RESULT_OK, or returns result code 11 when a child screen reported a
 * change to it.
 */
package com.lanlatra.video.modules.player.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalEvents
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.simpleLazy
import com.lanlatra.basic.widget.DefaultTitleBar
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.presenter.CommentPresenter
import com.lanlatra.video.presenter.CommentPresenterBinding
import com.lanlatra.video.presenter.CommentView
import com.lanlatra.video.modules.player.adapter.UserCommentAdapter
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.UserComment
import com.lanlatra.video.modules_player.R
import lib.view.binding.delegate.bindView

/**
 * 说明: 影评人资料
 */
@BindPresenter(CommentPresenterBinding::class)
class VideoCommentProfileActivity : BaseActivity(R.layout.activity_video_comment_profile),
    CommentView {

    private val titleBar by bindView<DefaultTitleBar>(R.id.titleBar)
    private val rvComment by bindView<RecyclerView>(R.id.rv_comment)

    private val adapter = UserCommentAdapter()
    private val tvNickname by bindView<TextView>(R.id.tv_nickname)
    private val ivHeadImg by bindView<ImageView>(R.id.iv_head_img)
    private val tvCommentNum by bindView<TextView>(R.id.tv_comment_num)
    @get:JvmName("getUserIdExtra") private val userId by simpleLazy { intent.getIntExtra("user_id", 0) }

    /**
     * Identifies the comment the caller came from; only this comment is reported back in finish,
     * and 0 is used when the extra is missing.
     */
    private val commentId by simpleLazy { intent.getIntExtra("comment_id", 0) }

    /**
     * Built in notifyCreated around rvComment, so it must not be used before that.
     */
    private lateinit var statusLayout: StatusLayout

    private val presenter by lazyPresenter<CommentPresenter>()

    private var memberInfo: CommentMemberInfo? = null
    /**
     * Set when a child screen returns code 11 for commentId; finish then returns 11 instead of
     * RESULT_OK.
     */
    private var needsRefresh = false
    private var page = 1
    private var total = 0
    private var selectedComment: Comment? = null
    override fun notifyCreated() {
        statusLayout = StatusLayout.createDefaultStatusLayout(rvComment).apply { showLoading() }
        rvComment.adapter = adapter
        adapter.setOnLikeClickListener {
            // The liked comment is remembered only when it is the caller's comment.
            it.takeIf { it.getId() == commentId }?.let { selectedComment = it }
            presenter.likeComment(it.getId(), it.getLikeStatus())
        }
        GlobalEvents.observe(this, User::class.java, this::onUserLoaded, false)
        titleBar.setTitle(buildTitle())
        updateTitle()
        statusLayout.setRetryOnClickListener(::onRetryClick)
        adapter.setOnLoadMoreListener { notifyAttached() }
    }

    private fun onUserLoaded(user: User?) {
        titleBar.setTitle(buildTitle())
        updateTitle()
        reload()
    }

    private fun reload() {
        page = 1
        // The load-more footer is reset as well, so a footer that had ended or failed starts
        // accepting loads again.
        adapter.getLoadMoreView().reset()
        adapter.clear()
        statusLayout.showLoading()
        // memberInfo is never cleared, so once it has loaded this fetches the comments page
        // directly.
        notifyAttached()
    }

    /**
     * 点击重试按钮
     */
    private fun onRetryClick(view: View) {
        notifyAttached()
    }

    /**
     * 刷新影评数量
     */
    @SuppressLint("SetTextI18n")
    private fun updateTitle() {
        tvCommentNum.text = "${buildTitle()} ${total}"
    }

    /**
     * With no current user the ids cannot match, so the title falls back to "TA的影评".
     */
    private fun buildTitle() =
        if (userId == User.getCurrent()?.getId()) "我的影评" else "TA的影评"

    override fun notifyAttached() {
        memberInfo?.let {
            presenter.getUserComments(userId, page, 10)
        } ?: presenter.getMemberInfo(userId)
    }

    override fun onMemberInfo(info: CommentMemberInfo) {
        memberInfo = info
        ivHeadImg.loadImage(info.getAvatar()) {
            placeholder(R.drawable.ic_default_head_img)
            circleCrop()
        }
        tvNickname.text = info.getNickname()
        notifyAttached()
    }

    override fun onError(e: Throwable?, extra: Any?) {
        if (adapter.isEmpty()) statusLayout.showError() else adapter.getLoadMoreView().loadFail()
    }

    override fun onUserComments(data: BasePageBean<UserComment>) {
        // total is overwritten by every page, so the header shows the latest count from the
        // server.
        total = data.getTotal()
        updateTitle()
        adapter.addData(data.getList())
        statusLayout.showContent()
        if (data.isLastPage()) {
            // Reaching the last page with no items shows the empty state, otherwise the footer
            // shows the end.
            if (adapter.isEmpty()) statusLayout.showEmpty()
            else adapter.getLoadMoreView().loadEnd()
        } else {
            adapter.getLoadMoreView().loadComplete()
            page++
        }
    }

    override fun finish() {
        // Code 11 takes precedence, so a changed comment is not also returned as RESULT_OK.
        if (needsRefresh) setResult(11)
        else selectedComment?.let {
            setResult(
                Activity.RESULT_OK, Intent().apply { putExtra("comment", it) })
        }
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            102 -> when (resultCode) {
                // The returned comment's like state and counts are merged into the matching list
                // item in place; nothing happens if the comment is absent or not listed.
                Activity.RESULT_OK -> data?.apply {
                    val comment =
                        data.getParcelableExtra<Comment>("comment") ?: return@apply
                    val target = adapter.getData().firstOrNull {
                        it.getId() == comment.getId()
                    } ?: return@apply

                    target.setLikeStatus(comment.getLikeStatus())
                    target.setLikeCount(comment.getLikeCount())
                    target.setReplyCount(comment.getReplyCount())
                    if (target.getId() == commentId) selectedComment = target
                    adapter.notifyDataSetChanged()
                }
                // reload returns Unit, so this block runs after the reload has been requested; for
                // example, commentId 7 with a returned "comment_id" of 7 makes finish return 11.
                11 -> reload().apply {
                    if (data != null) {
                        data.getIntExtra("comment_id", 0)
                            .takeIf { it == commentId }?.let { needsRefresh = true }
                    }
                }
            }
        }
    }
}
