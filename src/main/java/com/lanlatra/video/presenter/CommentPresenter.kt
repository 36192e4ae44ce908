/*
 * Review actions a screen can ask for, implemented by CommentPresenterBinding and answered through
 * CommentView callbacks.
 */
package com.lanlatra.video.presenter

import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore

/**
 * 影评 presenter: what the review screens ask for; results reach CommentView.
 */
interface CommentPresenter {
    /** order: "1" newest first, "2" hot first; result to onVideoComments */
    fun getVideoComments(videoId: Int, page: Int, pageSize: Int, order: String)

    /** Same request as getVideoComments; result to onCommentsLoaded */
    fun loadComments(videoId: Int, page: Int, pageSize: Int, order: String)

    fun loadUserComment(videoId: Int)

    /** liked is the state before the tap: a liked review is unliked, otherwise liked. */
    fun likeComment(commentId: Int, liked: Boolean)

    /**
     * Same rule as likeComment, applied to a reply.
     */
    fun likeReply(replyId: Int, liked: Boolean)

    fun replyComment(commentId: Int, replyId: Int, content: String)

    /**
     * Sends exactly the request replyComment sends, with replyId naming the reply being answered.
     */
    fun replyToReply(commentId: Int, replyId: Int, content: String)

    /**
     * On success the view clears its own-review request and receives onCommentPublished(true).
     */
    fun deleteComment(commentId: Int)

    fun deleteReply(reply: CommentReply)

    /** order: 1 newest first, 2 hot first */
    fun loadMoreReplies(replyMore: CommentReplyMore, order: Int)

    /**
     * The result reaches onMemberInfo; failures, including empty data, reach onError.
     */
    fun getMemberInfo(userId: Int)

    fun getUserComments(userId: Int, page: Int, pageSize: Int)
}
