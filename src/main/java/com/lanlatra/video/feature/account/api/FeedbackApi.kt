/*
 * Retrofit declarations for feedback and for a member's personal page. Reads are GETs with query
 * parameters, writes are form-encoded POSTs, and every answer arrives as an RxJava Observable of
 * BaseResponse. Paged reads take pageIndex and, mostly, pageSize, and return BasePageBean.
 * Comments, replies and praise all post to member/interaction paths and tell item kinds apart with
 * a type field. Feedback is the one write that sends a raw body, carrying the image while its text
 * values ride in the query.
 */
package com.lanlatra.video.feature.account.api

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
import io.reactivex.rxjava3.core.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** Feedback and the member's personal-page requests. */
interface FeedbackApi {

    /** 反馈: the image (optional) goes as the body. */
    @POST("feedback")
    fun postFeedBack(
        @Query("version") versionName: String,
        @Query("channel") channel: String,
        @Query("model") model: String,
        @Query("osVersion") osVersion: String,
        @Query("userId") userId: Any?,
        @Query("content") content: String,
        @Query("contact") contact: String,
        @Body img: RequestBody
    ): Observable<BaseResponse<Void>>

    /**
     * memberId picks whose interactions are read; pageIndex and pageSize page them.
     */
    @GET("member/interaction")
    fun getInteractionList(
        @Query("memberId") memberId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<InteractionListBean>>>

    @GET("member/likevideos")
    fun getLikeVideos(
        @Query("memberId") memberId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<LikeVideoBean>>>

    /**
     * Same path, parameters and result as getLikeVideos.
     */
    @GET("member/likevideos")
    fun getLikedVideos(
        @Query("memberId") memberId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<LikeVideoBean>>>

    /**
     * A single member read, answered with MemberInfoBean rather than a page.
     */
    @GET("memberInfo")
    fun getMemberInfo(@Query("memberId") memberId: Int): Observable<BaseResponse<MemberInfoBean>>

    @GET("member/page")
    fun getMemberPage(@Query("memberId") memberId: Int): Observable<BaseResponse<MemberPageBean>>

    @FormUrlEncoded
    @POST("member/follow")
    fun followMember(@Field("vodId") memberId: Int, @Field("type") type: Int): Observable<BaseResponse<Void>>

    /**
     * memberId and type travel as form fields.
     */
    @FormUrlEncoded
    @POST("member/unfollow")
    fun unfollowMember(@Field("memberId") memberId: Int, @Field("type") type: Int): Observable<BaseResponse<Void>>

    /**
     * Only the member id is sent.
     */
    @FormUrlEncoded
    @POST("member/removefollow")
    fun removeFollow(@Field("memberId") memberId: Int): Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @POST("member/blacklist")
    fun setBlacklist(@Field("memberId") memberId: Int, @Field("state") state: Int): Observable<BaseResponse<Void>>

    /**
     * Unlike the other paged reads, this takes no pageSize.
     */
    @GET("member/focusfans")
    fun getFocusFansList(
        @Query("type") type: Int,
        @Query("state") state: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("memberId") memberId: Int
    ): Observable<BaseResponse<BasePageBean<FocusFansListBean>>>

    /**
     * A single status read keyed by memberId.
     */
    @GET("member/focusfansstatus")
    fun getFocusFansStatus(@Query("memberId") memberId: Int): Observable<BaseResponse<FocusFansStatusBean>>

    /** A comment (kind 1) or a reply (kind 2) with its text, under the comment id. */
    @FormUrlEncoded
    @POST("member/interaction/reply")
    fun commentAction(
        @Field("id") id: Int,
        @Field("type") kind: Int,
        @Field("parentId") parentId: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Void>>

    /**
     * Sends the edited content with the item's id and its parentId.
     */
    @FormUrlEncoded
    @POST("member/interaction/edit")
    fun editComment(
        @Field("id") id: Int,
        @Field("parentId") parentId: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Void>>

    /**
     * Takes a single id as a form field; the answer carries no data.
     */
    @FormUrlEncoded
    @POST("member/interaction/remove")
    fun removeComment(@Field("id") id: Int): Observable<BaseResponse<Void>>

    /** Likes or unlikes (the server toggles) the comment/reply id of the given kind. */
    @FormUrlEncoded
    @POST("member/interaction/praise")
    fun praiseReply(
        @Field("id") id: Int,
        @Field("videoId") videoId: Int,
        @Field("type") kind: Int,
        @Field("state") state: Int
    ): Observable<BaseResponse<Void>>

    /**
     * Returns a single UserCommentDetailBean, not a page.
     */
    @GET("member/interaction/detail")
    fun getCommentDetail(@Query("id") id: Int): Observable<BaseResponse<UserCommentDetailBean>>

    /**
     * Pages the replies with pageIndex and pageSize under one id.
     */
    @GET("member/interaction/replies")
    fun getUserReplyComments(
        @Query("id") id: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<UserReplyCommentDetailBean>>>

    /**
     * Both values go in the query, and the answer is paged.
     */
    @GET("member/pagetop")
    fun getPersonalPageTop(@Query("memberId") memberId: Int, @Query("type") type: Int):
            Observable<BaseResponse<BasePageBean<PersonalPageTopBean>>>

    /**
     * One member id in, no data back.
     */
    @FormUrlEncoded
    @POST("member/cancellikes")
    fun cancelAllLikes(@Field("memberId") memberId: Int): Observable<BaseResponse<Void>>

    /**
     * ids is a single String field, so a list of ids has to be joined into one string before the
     * call.
     */
    @FormUrlEncoded
    @POST("member/records/delete")
    fun deleteRecords(@Field("ids") ids: String): Observable<BaseResponse<Void>>

    /**
     * type and state travel as form fields.
     */
    @FormUrlEncoded
    @POST("member/settings")
    fun updateSettings(@Field("type") type: Int, @Field("state") state: Int): Observable<BaseResponse<Void>>

    @GET("search")
    fun search(
        @Query("scene") scene: Int,
        @Query("replyId") replyId: Int?,
        @Query("wd") wd: String,
        @Query("page") page: Int,
        @Query("kind") kind: Int
    ): Observable<BaseResponse<BasePageBean<LikeVideoBean>>>
}
