/*
 * Retrofit declarations for reviews and their replies: listing, the user's own review, publishing,
 * deleting, replying, liking and deleting replies, paging replies, and a member's info and
 * reviews. Every call returns an Observable of the shared response wrapper, which
 * CommentRepository.call unwraps. Paged lists arrive inside BasePageBean. Writes send form fields
 * and reads send query parameters.
 */
package com.lanlatra.video.presenter

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentMemberInfo
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.UserComment
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * 影评接口. Liking a review goes through SquareApi.likeComment; type 1 likes, 2 cancels.
 */
interface CommentApi {
    /**
     * order: "1" newest first, "2" hot first
     */
    @GET("comment/list")
    fun getComments(
        @Query("vodId") vodId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("order") order: String
    ): Observable<BaseResponse<BasePageBean<Comment>>>

    /**
     * The logged-in user's review of the video; data is null when there is none.
     */
    @GET("comment/mine")
    fun getMyComment(@Query("vodId") vodId: Int): Observable<BaseResponse<Comment>>

    /**
     * id 0 publishes a new review, otherwise edits that one.
     */
    @FormUrlEncoded
    @POST("comment/publish")
    fun publish(
        @Field("vodId") vodId: Int,
        @Field("score") score: Float,
        @Field("content") content: String,
        @Field("id") id: Int
    ): Observable<BaseResponse<Comment>>

    /**
     * Deletes a review by id. On success, CommentPresenterBinding asks the view to request its own
     * review again.
     */
    @FormUrlEncoded
    @POST("comment/delete")
    fun deleteComment(@Field("id") id: Int): Observable<BaseResponse<Void>>

    /**
     * replyId 0 replies to the review itself.
     */
    @FormUrlEncoded
    @POST("comment/reply")
    fun reply(
        @Field("commentId") commentId: Int,
        @Field("replyId") replyId: Int,
        @Field("content") content: String
    ): Observable<BaseResponse<Void>>

    /**
     * type follows the same rule as liking a review: 1 likes and 2 cancels. The presenter picks it
     * from the liked state before the tap.
     */
    @FormUrlEncoded
    @POST("comment/reply/like")
    fun likeReply(@Field("id") id: Int, @Field("type") type: Int): Observable<BaseResponse<Void>>

    /**
     * Removes one reply by id; on success the presenter passes the reply object back to the view.
     */
    @FormUrlEncoded
    @POST("comment/reply/delete")
    fun deleteReply(@Field("id") id: Int): Observable<BaseResponse<Void>>

    /**
     * order: 1 newest first, 2 hot first
     */
    @GET("comment/replies")
    fun getReplies(
        @Query("commentId") commentId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("order") order: Int
    ): Observable<BaseResponse<BasePageBean<CommentReply>>>

    /**
     * memberId selects whose info is returned; the presenter treats null data as an error.
     */
    @GET("comment/member")
    fun getMemberInfo(@Query("memberId") memberId: Int): Observable<BaseResponse<CommentMemberInfo>>

    /**
     * A member's reviews, paged like the video list but with no order parameter.
     */
    @GET("comment/member/list")
    fun getMemberComments(
        @Query("memberId") memberId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<UserComment>>>
}
