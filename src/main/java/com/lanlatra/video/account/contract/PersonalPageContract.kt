/*
 * Presenter for the personal page: each UserInteractionView call forwards to the
 * UserProfilePresenter repository with an Observer that routes the answer back to the
 * UserProfileView. Loads hand their page data to the view through the shared observer helper, and
 * failures go to view.onError. Removals use ok, whose callback runs only after the server answers,
 * so the view changes on success rather than ahead of it. Likes, new comments and edits pass ok()
 * with no callback, so only their failures reach the view.
 */
package com.lanlatra.video.account.contract

import android.content.Context
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.modules.user.bean.InteractionListBean
import io.reactivex.rxjava3.core.Observer

/**
 * The personal-page presenter behind UserInteractionView, over UserProfilePresenter (the
 * repository). Item types: 1 the member's comment, 2 a reply, 3 another record.
 */
class PersonalPageContract(context: Context) :
    BasePresenter<UserProfilePresenter, UserProfileView>(context), UserInteractionView {

    override fun createRepository() = UserProfilePresenter()

    /** For requests answered without data. */
    private fun ok(onDone: () -> Unit = {}): Observer<BaseResponse<Void>> =
        createObserver(onNext = { onDone() }, onError = { view.onError(it, null) })

    override fun loadInteractions(memberId: Int, page: Int, pageSize: Int) =
        repository.getInteractionList(memberId, page, pageSize, observer { view.showInteractionList(it) })

    override fun loadLikeVideos(memberId: Int, page: Int, pageSize: Int) =
        repository.getLikeVideos(memberId, page, pageSize, observer { view.showLikeVideos(it) })

    /**
     * A comment is removed by its commentId, and the view is told only after the request succeeds.
     */
    override fun removeComment(item: InteractionListBean) =
        repository.removeComment(item.commentId, ok { view.showInteractionItem(item) })

    /**
     * A reply goes through the same removeComment request, keyed by replyId instead; the view then
     * gets showInteractionUpdated rather than a removal.
     */
    override fun removeReply(item: InteractionListBean) =
        repository.removeComment(item.replyId, ok { view.showInteractionUpdated(item) })

    /**
     * Records are deleted as a list, so the single id is wrapped in listOf.
     */
    override fun deleteRecord(item: InteractionListBean) =
        repository.deleteRecords(listOf(item.id), ok { view.showInteractionRemoved(item) })

    /**
     * The third argument is the item kind and the fourth is always 1 here; for example
     * likeReply(7, 42) sends praiseReply(7, 42, 2, 1, ...).
     */
    override fun likeComment(commentId: Int, videoId: Int) = repository.praiseReply(commentId, videoId, 1, 1, ok())

    override fun likeReply(replyId: Int, videoId: Int) = repository.praiseReply(replyId, videoId, 2, 1, ok())

    override fun likeRecord(commentId: Int, videoId: Int) = repository.praiseReply(commentId, videoId, 3, 1, ok())

    /**
     * id, parentId and content pass through unchanged; success is not reported, only failure
     * through ok's onError.
     */
    override fun commentOnVideo(id: Int, parentId: Int, content: String) =
        repository.commentOnVideo(id, parentId, content, ok())

    override fun replyToComment(id: Int, parentId: Int, content: String) =
        repository.replyToComment(id, parentId, content, ok())

    override fun editComment(id: Int, parentId: Int, content: String) =
        repository.editComment(id, parentId, content, ok())

    override fun onCountChanged(memberId: Int, count: Int) {
    }

    override fun onBlockChanged(memberId: Int, status: Int) {
    }

    override fun onCommentRemoved(commentId: Int) {
    }

    override fun onReportSuccess(commentId: Int) {
    }

    override fun onDeleteSuccess(commentId: Int) {
    }

    override fun onIdsLoaded(ids: List<Int>) {
    }

    override fun onNamedResult(keyword: String, page: Int) {
    }

    override fun replyLike(commentId: Int, replyId: Int, isLike: Boolean) {
    }

    override fun onSearchResult(scene: Int, replyId: Int, refresh: String, status: Int) {
    }

    override fun onQueryResult(scene: Int, replyId: Int, refresh: Int, status: Int) {
    }

    override fun onLikeListLoaded(scene: Int, replyId: Int, result: Int) {
    }

    override fun onPageLoaded(scene: Int, replyId: Int, result: Int) {
    }

    override fun onRangeUpdated(start: Int, end: Int, scene: Int, replyId: Int) {
    }

    /**
     * An error code arrives without text, so it is shown with an empty message.
     */
    override fun onError(errorCode: Int) = view.showErrorMessage(errorCode, "")
}
