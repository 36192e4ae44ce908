/*
 * Declares the callbacks an interaction screen works with: actions on an InteractionListBean item,
 * like, reply, edit and comment calls keyed by comment, reply and video ids, paged loads by
 * member, page and page size, and result hooks for counts, blocking, searches and errors. No
 * method has a default body, so every concrete implementer must supply each one.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.video.modules.user.bean.InteractionListBean

/**
 * 互动视图
 */
interface UserInteractionView {
    fun removeComment(item: InteractionListBean)
    fun removeReply(item: InteractionListBean)
    fun deleteRecord(item: InteractionListBean)
    fun onCountChanged(memberId: Int, count: Int)
    fun likeComment(commentId: Int, videoId: Int)
    fun likeReply(replyId: Int, videoId: Int)
    fun loadLikeVideos(memberId: Int, page: Int, pageSize: Int)
    fun onBlockChanged(memberId: Int, status: Int)
    fun likeRecord(commentId: Int, videoId: Int)
    fun replyToComment(id: Int, parentId: Int, content: String)
    fun onCommentRemoved(commentId: Int)
    fun onReportSuccess(commentId: Int)
    fun editComment(id: Int, parentId: Int, content: String)
    fun onDeleteSuccess(commentId: Int)
    fun onIdsLoaded(ids: List<Int>)
    fun loadInteractions(memberId: Int, page: Int, pageSize: Int)
    fun onNamedResult(keyword: String, page: Int)
    fun commentOnVideo(id: Int, parentId: Int, content: String)
    /**
     * isLike defaults to false, and overriding methods inherit that default, so a call that leaves
     * it out passes false.
     */
    fun replyLike(commentId: Int, replyId: Int, isLike: Boolean = false)
    fun onSearchResult(scene: Int, replyId: Int, refresh: String, status: Int)
    fun onQueryResult(scene: Int, replyId: Int, refresh: Int, status: Int)
    fun onLikeListLoaded(scene: Int, replyId: Int, result: Int)
    fun onPageLoaded(scene: Int, replyId: Int, result: Int)
    fun onRangeUpdated(start: Int, end: Int, scene: Int, replyId: Int)
    fun onError(errorCode: Int)
}
