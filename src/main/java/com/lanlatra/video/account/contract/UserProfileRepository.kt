/*
 * Contract for the personal-page and member requests. Every method takes its parameters and, last,
 * an Observer of BaseResponse, and delivers the server's answer there rather than returning it.
 * Actions answered without data use BaseResponse<Void>. Lists come wrapped in BasePageBean, except
 * searchAll, which yields a plain List.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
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
 * 用户资料 Repository: each call hands its result to the observer given last.
 */
interface UserProfileRepository {
    fun updateSettings(flag: Int, state: Int, observer: Observer<BaseResponse<Void>>)
    fun getFocusFansList(flag: Int, state: Int, page: Int, id: Int, observer: Observer<BaseResponse<BasePageBean<FocusFansListBean>>>)
    /**
     * Same parameters and result type as getLikeVideos further down.
     */
    fun getLikedVideos(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>)
    fun getPersonalPageTop(flag: Int, state: Int, observer: Observer<BaseResponse<BasePageBean<PersonalPageTopBean>>>)
    fun cancelAllLikes(flag: Int, observer: Observer<BaseResponse<Void>>)
    fun removeComment(flag: Int, observer: Observer<BaseResponse<Void>>)
    /**
     * The result is a bare List, so no paging data from BasePageBean reaches the observer.
     */
    fun searchAll(wd: String, page: Int, observer: Observer<BaseResponse<List<LikeVideoBean>>>)
    fun getCommentDetail(flag: Int, observer: Observer<BaseResponse<UserCommentDetailBean>>)
    /**
     * Unlike unfollowMember, this takes an extra Boolean beside flag and state.
     */
    fun followMember(flag: Int, state: Int, isCancel: Boolean, observer: Observer<BaseResponse<Void>>)
    fun replyToComment(commendId: Int, state: Int, content: String, observer: Observer<BaseResponse<Void>>)
    fun getMemberInfo(flag: Int, observer: Observer<BaseResponse<MemberInfoBean>>)
    /**
     * ids is a list, so several records can go in one request.
     */
    fun deleteRecords(ids: List<Int>, observer: Observer<BaseResponse<Void>>)
    /**
     * Takes a scene, a reply id, the keyword wd and refresh, and yields a page of LikeVideoBean.
     */
    fun searchVideos(scene: Int, replyId: Int, wd: String, refresh: Int, observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>)
    fun editComment(commendId: Int, state: Int, content: String, observer: Observer<BaseResponse<Void>>)
    fun getLikeVideos(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<LikeVideoBean>>>)
    fun getMemberPage(flag: Int, observer: Observer<BaseResponse<MemberPageBean>>)
    fun getFocusFansStatus(flags: Int, observer: Observer<BaseResponse<FocusFansStatusBean>>)
    fun unfollowMember(flag: Int, state: Int, observer: Observer<BaseResponse<Void>>)
    /**
     * The order is commendId, reasonId, like, state, with four Ints in a row, so swapped arguments
     * still compile.
     */
    fun praiseReply(commendId: Int, reasonId: Int, like: Int, state: Int, observer: Observer<BaseResponse<Void>>)
    fun getUserReplyComments(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<UserReplyCommentDetailBean>>>)
    /**
     * Paged like the others: flag, state and page come before the observer.
     */
    fun getInteractionList(flag: Int, state: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<InteractionListBean>>>)
    fun removeFollow(flag: Int, observer: Observer<BaseResponse<Void>>)
    fun setBlacklist(flag: Int, state: Int, observer: Observer<BaseResponse<Void>>)
    fun commentOnVideo(commendId: Int, state: Int, content: String, observer: Observer<BaseResponse<Void>>)
}
