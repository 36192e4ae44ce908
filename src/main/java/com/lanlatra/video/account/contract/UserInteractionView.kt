package com.lanlatra.video.account.contract

import com.lanlatra.video.modules.user.bean.InteractionListBean

/**
 * 互动视图
 */
interface UserInteractionView {
    /**
     * Each callback identifies its target only by integer ids, so the view must look up its own
     * item by id.
     */
    fun onInteractionAdded(item: InteractionListBean)
    fun onInteractionUpdated(item: InteractionListBean)
    fun onInteractionRemoved(item: InteractionListBean)
    fun onCountChanged(memberId: Int, count: Int)
    fun onStatusChanged(memberId: Int, status: Int)
    fun onReplyStatusChanged(replyId: Int, videoId: Int)
    fun onFollowChanged(memberId: Int, status: Int, total: Int)
    fun onBlockChanged(memberId: Int, status: Int)
    fun onLikeSuccess(commentId: Int, status: Int)
    fun onReplySuccess(commentId: Int, replyId: Int, content: String)
    fun onCommentRemoved(commentId: Int)
    fun onReportSuccess(commentId: Int)
    fun onCommentEdited(commentId: Int, replyId: Int, content: String)
    fun onDeleteSuccess(commentId: Int)
    fun onIdsLoaded(ids: List<Int>)
    fun onListLoaded(scene: Int, replyId: Int, result: Int)
    fun onNamedResult(keyword: String, page: Int)
    fun onTextResult(commentId: Int, replyId: Int, content: String)
    /**
     * Implementations cannot redeclare this default; a caller that omits isLike always passes
     * false.
     */
    fun replyLike(commentId: Int, replyId: Int, isLike: Boolean = false)
    fun onSearchResult(scene: Int, replyId: Int, refresh: String, status: Int)
    fun onQueryResult(scene: Int, replyId: Int, refresh: Int, status: Int)
    fun onLikeListLoaded(scene: Int, replyId: Int, result: Int)
    fun onPageLoaded(scene: Int, replyId: Int, result: Int)
    fun onRangeUpdated(start: Int, end: Int, scene: Int, replyId: Int)
    /**
     * Carries only a code, unlike UserProfileView.showErrorMessage, which also carries a message.
     */
    fun onError(errorCode: Int)
}
