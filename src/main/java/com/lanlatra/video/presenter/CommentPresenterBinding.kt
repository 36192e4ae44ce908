/*
 * Implements CommentPresenter by sending each request through CommentRepository.call and turning
 * the unwrapped data into CommentView callbacks. Review pages and reply pages are walked so every
 * reply points back at its review before the view sees it. Most failures report a false flag or
 * reach onError. Liking a review or reply and deleting a reply report nothing on failure.
 */
package com.lanlatra.video.presenter

import android.content.Context
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore

/**
 * 影评 presenter. Replies come without their review, so each is linked to it after parsing.
 */
class CommentPresenterBinding(context: Context) :
    BasePresenter<CommentRepository, CommentView>(context), CommentPresenter {

    override fun createRepository() = CommentRepository()

    /**
     * Read on every use, so it always comes from the repository that createRepository supplied.
     */
    private val api get() = repository.defaultApi

    /**
     * Sets each reply's comment to the review that holds it and returns the same page. A null page
     * or null list passes through unchanged, and it != null alone decides the success flag.
     */
    private fun <C : Comment> linkReplies(page: BasePageBean<C>?) = page?.apply {
        list?.forEach { comment -> comment.replies?.forEach { it.comment = comment } }
    }

    override fun getVideoComments(videoId: Int, page: Int, pageSize: Int, order: String) {
        repository.call(api.getComments(videoId, page, pageSize, order),
            { view.onVideoComments(it != null, linkReplies(it)) },
            { view.onVideoComments(false, null) })
    }

    override fun loadComments(videoId: Int, page: Int, pageSize: Int, order: String) {
        repository.call(api.getComments(videoId, page, pageSize, order),
            { view.onCommentsLoaded(it != null, linkReplies(it)) },
            { view.onCommentsLoaded(false, null) })
    }

    override fun loadUserComment(videoId: Int) {
        repository.call(api.getMyComment(videoId),
            { comment -> view.setEditingComment(comment?.apply { replies?.forEach { it.comment = this } }) },
            { view.clearCommentRequest() })
    }

    override fun likeComment(commentId: Int, liked: Boolean) {
        // liked true sends 2 to cancel and false sends 1 to like, through the square API rather
        // than CommentApi. Both outcomes are ignored.
        repository.call(repository.squareApi.likeComment(commentId, if (liked) 2 else 1), {})
    }

    override fun likeReply(replyId: Int, liked: Boolean) {
        repository.call(api.likeReply(replyId, if (liked) 2 else 1), {})
    }

    override fun replyComment(commentId: Int, replyId: Int, content: String) {
        repository.call(api.reply(commentId, replyId, content),
            { view.onCommentPublished(true) }, { view.onCommentPublished(false) })
    }

    override fun replyToReply(commentId: Int, replyId: Int, content: String) {
        // Delegates entirely, so both reply paths end in onCommentPublished.
        replyComment(commentId, replyId, content)
    }

    override fun deleteComment(commentId: Int) {
        repository.call(api.deleteComment(commentId), {
            // The own review may be the one deleted, so it is asked for again.
            view.clearCommentRequest()
            view.onCommentPublished(true)
        }, { view.onCommentPublished(false) })
    }

    override fun deleteReply(reply: CommentReply) {
        repository.call(api.deleteReply(reply.id), { view.onReplyDeleted(reply) })
    }

    override fun loadMoreReplies(replyMore: CommentReplyMore, order: Int) {
        // Marked before the request and never reset here. The page size is fixed at 10. A missing
        // page gives an empty list with isLastPage true.
        replyMore.loading = true
        repository.call(api.getReplies(replyMore.comment.id, replyMore.page, 10, order), { page ->
            val list = page?.list.orEmpty()
            list.forEach { it.comment = replyMore.comment }
            view.onReplyMoreLoaded(replyMore, list, page?.isLastPage ?: true)
        }, { view.onReplyLoadError(replyMore) })
    }

    override fun getMemberInfo(userId: Int) {
        // Null data counts as a failure without a throwable, so the view handles both cases in
        // onError.
        repository.call(api.getMemberInfo(userId),
            { if (it != null) view.onMemberInfo(it) else view.onError(null, null) },
            { view.onError(it, null) })
    }

    override fun getUserComments(userId: Int, page: Int, pageSize: Int) {
        repository.call(api.getMemberComments(userId, page, pageSize),
            { if (it != null) view.onUserComments(it) else view.onError(null, null) },
            { view.onError(it, null) })
    }
}
