/*
 * Sends the user-profile requests. Each override gets a FeedbackApi service, calls one endpoint
 * with its arguments, wraps the resulting observable with the base class's bind and subscribes the
 * caller's observer to it, so results and errors reach that observer and the class keeps no state
 * of its own. Most calls use defaultApi(); getLikedVideos, deleteRecords, editComment,
 * unfollowMember and praiseReply build the service with createApi on URL_API_V2, and the two
 * search calls use api(URL_API_V2). Only searchAll reshapes the response, turning a paged result
 * into a plain list before the observer sees it.
 */
package com.lanlatra.video.account.contract

import base.mvp.model.BasePresenter
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.video.feature.account.api.FeedbackApi
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules.user.bean.MemberInfoBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules.user.bean.UserCommentDetailBean
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean
import io.reactivex.rxjava3.core.Observer

/**
 * 用户资料 Repository 实现
 */
class UserProfilePresenter : BasePresenter<FeedbackApi>(), UserProfileRepository {


    /**
     * Hands the page's list to response.withData, so the observer gets a BaseResponse carrying [A,
     * B] rather than the page bean that wrapped items A and B.
     */
    private fun unwrapPageData(response: BaseResponse<BasePageBean<LikeVideoBean>>): BaseResponse<List<LikeVideoBean>> {
        return response.withData(response.data.list)
    }

    override fun updateSettings(flag: Int, state: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        bind(apiService.updateSettings(flag, state)).subscribe(observer)
    }

    override fun getFocusFansList(flag: Int, state: Int, page: Int ,id:Int,observer: Observer<BaseResponse<BasePageBean<FocusFansListBean>>>) {
        val apiService = defaultApi()
        // id is passed last, after page, matching the endpoint's argument order.
        bind(apiService.getFocusFansList(flag, state, page,id)).subscribe(observer)
    }

    override fun getLikedVideos(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>) {
        // Built with createApi on URL_API_V2, unlike getLikeVideos below, which calls a separately
        // named endpoint through defaultApi with the same flag, state and page arguments.
        val apiService = createApi(URLConfig.URL_API_V2, FeedbackApi::class.java)
        bind(apiService.getLikedVideos(flag, state, page)).subscribe(observer)
    }

    override fun getPersonalPageTop(flag: Int, state: Int, observer: Observer<BaseResponse<BasePageBean<PersonalPageTopBean>>> ) {
        val apiService = defaultApi()
        bind(apiService.getPersonalPageTop(flag, state)).subscribe(observer)
    }

    override fun cancelAllLikes(flag: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        bind(apiService.cancelAllLikes(flag)).subscribe(observer)
    }

    override fun removeComment(flag: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        bind(apiService.removeComment(flag)).subscribe(observer)
    }

    override fun searchAll(wd: String, page: Int, observer: Observer<BaseResponse<List<LikeVideoBean>>>) {
        // Fixed arguments: scene 1, no reply-id filter (null) and 1 as the last argument, where
        // searchVideos passes caller values and 2; page goes in the slot that searchVideos fills
        // with refresh.
        val apiService = api(URLConfig.URL_API_V2)
        val apiObservable = apiService.search(
            1,
            null,
            wd,
            page,
            1
        ).map { response ->
            unwrapPageData(response)
        }
        // The map is applied before bind, so the observer receives the unwrapped list type
        // declared in the signature.
        bind(apiObservable).subscribe(observer)
    }

    override fun getCommentDetail(flag: Int, observer: Observer<BaseResponse<UserCommentDetailBean>> ) {
        val apiService = defaultApi()
        bind(apiService.getCommentDetail(flag)).subscribe(observer)
    }

    override fun followMember(flag: Int, state: Int, isCancel: Boolean, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        bind(apiService.followMember(flag, state)).subscribe(observer)
    }

    override fun replyToComment(commendId: Int, state: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        // Shares commentAction with commentOnVideo; the second argument, 2 here and 1 there, is
        // the only difference between the two calls.
        bind(apiService.commentAction(commendId, 2, state, content)).subscribe(observer)
    }

    override fun getMemberInfo(flag: Int, observer: Observer<BaseResponse<MemberInfoBean>>) {
        val apiService = defaultApi()
        bind(apiService.getMemberInfo(flag)).subscribe(observer)
    }

    override fun deleteRecords(ids: List<Int>, observer: Observer<BaseResponse<Void>>) {
        val apiService = createApi(URLConfig.URL_API_V2, FeedbackApi::class.java)
        // ids are sent as one comma-separated string, so [3, 7, 9] becomes "3,7,9", in list order
        // with duplicates kept.
        bind(apiService.deleteRecords(ids.joinToString(","))).subscribe(observer)
    }

    override fun searchVideos(scene: Int, replyId: Int, wd: String, refresh: Int, observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>) {
        val apiService = api(URLConfig.URL_API_V2)
        // -1 表示不限定该条件
        val replyIdFilter: Int? = if (replyId == -1) null else replyId
        val apiObservable = apiService.search(
            scene,
            replyIdFilter,
            wd,
            refresh,
            2
        )
        // Unlike searchAll, the paged bean is passed through unchanged.
        bind(apiObservable).subscribe(observer)
    }

    override fun editComment(commendId: Int, state: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        val apiService = createApi(URLConfig.URL_API_V2, FeedbackApi::class.java)
        bind(apiService.editComment(commendId, state, content)).subscribe(observer)
    }

    override fun getLikeVideos(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>) {
        val apiService = defaultApi()
        bind(apiService.getLikeVideos(flag, state, page)).subscribe(observer)
    }

    override fun getMemberPage(flag: Int, observer: Observer<BaseResponse<MemberPageBean>>) {
        val apiService = defaultApi()
        bind(apiService.getMemberPage(flag)).subscribe(observer)
    }

    override fun getFocusFansStatus(flags: Int, observer: Observer<BaseResponse<FocusFansStatusBean>>) {
        val apiService = defaultApi()
        bind(apiService.getFocusFansStatus(flags)).subscribe(observer)
    }

    /**
     * Returns URL_API, not the URL_API_V2 base that the createApi and api calls in this class name
     * explicitly.
     */
    override fun getApiUrl(): String =URLConfig.URL_API

    override fun unfollowMember(flag: Int, state: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = createApi(URLConfig.URL_API_V2, FeedbackApi::class.java)
        bind(apiService.unfollowMember(flag, state)).subscribe(observer)
    }

    override fun praiseReply(commendId: Int, reasonId: Int, like: Int, state: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = createApi(URLConfig.URL_API_V2, FeedbackApi::class.java)
        bind(apiService.praiseReply(commendId, reasonId, like, state)).subscribe(observer)
    }

    override fun getUserReplyComments(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<UserReplyCommentDetailBean>>>) {
        val apiService = defaultApi()
        bind(apiService.getUserReplyComments(flag, state, page)).subscribe(observer)
    }

    override fun getInteractionList(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<InteractionListBean>>>) {
        val apiService = defaultApi()
        bind(apiService.getInteractionList(flag, state, page)).subscribe(observer)
    }

    override fun removeFollow(flag: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        bind(apiService.removeFollow(flag)).subscribe(observer)
    }

    override fun setBlacklist(flag: Int, state: Int, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        bind(apiService.setBlacklist(flag, state)).subscribe(observer)
    }

    override fun commentOnVideo(commendId: Int, state: Int, content: String, observer: Observer<BaseResponse<Void>>) {
        val apiService = defaultApi()
        // Posts with action 1 through the same commentAction endpoint; commendId, state and
        // content pass straight through.
        bind(apiService.commentAction(commendId, 1, state, content)).subscribe(observer)
    }
}
