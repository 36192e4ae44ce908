/*
 * Receives CommentPresenterBinding's results: review pages, the own review, publish and delete
 * outcomes, reply pages and member data.
 */
package com.lanlatra.video.presenter

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.StateView
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules.player.bean2.UserComment

/**
 * 影评视图. Every callback has an empty default body, so each screen overrides only its own.
 * Failures of the other calls reach StateView.onError.
 */
interface CommentView : StateView {
    /** A page of a video's reviews, or (false, null) on failure. */
    fun onVideoComments(success: Boolean, data: BasePageBean<Comment>?) {}

    /**
     * Reached by loadComments, while getVideoComments reaches onVideoComments; both carry the same
     * request's data in the same form.
     */
    fun onCommentsLoaded(success: Boolean, bean: BasePageBean<Comment>?) {}

    fun onMyComment(comment: Comment?) {}

    /** The logged-in user's own review of the video, null when there is none. */
    fun setEditingComment(comment: Comment?) {}

    /** The own review must be asked for again on the next load. */
    fun clearCommentRequest() {}

    /**
     * Not only for publishing: true also follows a successful replyComment, replyToReply or
     * deleteComment.
     */
    fun onCommentPublished(success: Boolean) {}

    fun onReplyDeleted(reply: CommentReply) {}

    /**
     * isLastPage is true when the page answer is missing, and every reply in list already points
     * at replyMore.comment.
     */
    fun onReplyMoreLoaded(replyMore: CommentReplyMore, list: List<CommentReply>, isLastPage: Boolean) {}

    fun onReplyLoadError(replyMore: CommentReplyMore) {}

    fun onMemberInfo(info: CommentMemberInfo) {}

    fun onUserComments(data: BasePageBean<UserComment>) {}
}
