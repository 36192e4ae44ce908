/*
 * Declares Retrofit endpoints for notifications: reading the unread count, marking messages read
 * by type or by id, paging the message list and deleting messages by id. Each returns a cold
 * RxJava Observable of a BaseResponse, and the write calls return nothing beyond that envelope.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.index.bean2.Message

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Marking by type is sent as a PUT and marking by id as a POST, so the verbs differ even though
 * both are form-encoded.
 */
interface NotificationApi {
    /**
     * 消息未读数
     */
    @GET("notification/unread")
    fun getUnreadMessageCount(): Observable<BaseResponse<MessageCountType>>

    /**
     * 按消息类型标记已读
     */
    @FormUrlEncoded
    @PUT("notification/multiRead")
    fun markReadByTypes(
        @Field("types") types: Int,
    ): Observable<BaseResponse<Void>>

    /**
     * 按消息id标记已读
     */
    @FormUrlEncoded
    @POST("notificationmultiread")
    fun markMessagesReadByIds(
        @Field("ids") ids: String
    ): Observable<BaseResponse<Void>>

    @GET("notificationindex")
    fun getMessages(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<Message>>>

    /**
     * The ids string becomes a single path segment, URL-encoded by Retrofit.
     */
    @DELETE("notificationmultidelete/{ids}")
    fun deleteMessages(
        @Path("ids") ids: String
    ): Observable<BaseResponse<Void>>
}
