/*
 * Retrofit declarations for the notification endpoints: paged lists, read state, unread count,
 * deletion, detail, the message centre and the per-kind notification settings. Every call returns
 * an RxJava Observable of the shared BaseResponse wrapper, and callers read data from it.
 * Form-encoded calls send their arguments as form fields; the GET calls send them as query
 * parameters.
 */
package com.lanlatra.video.modules.user.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.user.bean.Message
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules.user.bean.MessageDetail
import com.lanlatra.video.modules.user.bean.MessageSettingBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface MessageService {

    @GET("notificationindex")
    fun getMessages(@Query("type") type: Int, @Query("pageIndex") page: Int): Observable<BaseResponse<BasePageBean<Message>>>

    /**
     * type and state are sent as form fields in the PUT body.
     */
    @FormUrlEncoded
    @PUT("notification/state")
    fun updateMessageState(@Field("type") type: Int, @Field("state") state: Int): Observable<BaseResponse<Void>>

    /** 消息未读数 */
    @GET("notification/unread")
    fun getMessageCount(): Observable<BaseResponse<MessageCountType>>

    @FormUrlEncoded
    @POST("notification/delete")
    fun deleteByIds(@Field("ids") ids: String): Observable<BaseResponse<Void>>

    /**
     * Same path and field name as deleteByIds, but here the field carries a single Int, sent as
     * its decimal text.
     */
    @FormUrlEncoded
    @POST("notification/delete")
    fun deleteById(@Field("ids") id: Int): Observable<BaseResponse<Void>>

    /**
     * type is sent under the plural field name "types", next to the already joined ids string, in
     * a PUT body.
     */
    @FormUrlEncoded
    @PUT("notification/multiRead")
    fun updateTypeStatus(@Field("types") type: Int, @Field("ids") ids: String): Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @POST("notificationmultiread")
    fun markRead(@Field("ids") ids: String): Observable<BaseResponse<Void>>

    @GET("notification/detail")
    fun getMessageDetail(@Query("id") id: Int): Observable<BaseResponse<MessageDetail>>

    /** 消息中心 (type 3 = new fans) */
    @GET("notification/center")
    fun getMessageCenter(
        @Query("type") type: Int,
        @Query("pageIndex") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<MessageCenterBean>>>

    @GET("notification/setting")
    fun getSettings(): Observable<BaseResponse<MessageSettingBean>>

    /** 1 = off, 2 = on for each kind */
    @FormUrlEncoded
    @PUT("notification/setting")
    fun updateSettings(
        @Field("like") like: Int,
        @Field("comment") comment: Int,
        @Field("follow") follow: Int,
        @Field("fans") fans: Int,
        @Field("danmu") danmu: Int
    ): Observable<BaseResponse<Void>>

}
