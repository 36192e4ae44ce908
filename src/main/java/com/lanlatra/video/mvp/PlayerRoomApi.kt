/*
 * Retrofit declarations for the room endpoints: token, create, join, quit and privacy setting.
 * Each returns an Observable of the shared response wrapper, and every call except the token sends
 * form fields. join answers with the invite bean, while create answers with the room bean; quit
 * and privacy return untyped data. A null join password leaves that field out of the form, because
 * Retrofit skips null field values.
 */
package com.lanlatra.video.mvp

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface PlayerRoomApi {
    @GET("room/token")
    fun getRongCloudToken(): Observable<BaseResponse<RongCloudBean>>

    @FormUrlEncoded
    @POST("room/create")
    fun createRoom(@Field("vodId") vodId: Int): Observable<BaseResponse<VideoChatRoomBean>>

    @FormUrlEncoded
    @POST("room/join")
    fun joinRoom(
        @Field("roomId") roomId: String,
        @Field("password") password: String?,
        @Field("jumpCheck") jumpCheck: Int
    ): Observable<BaseResponse<InviteVideoChatRoomBean>>

    @FormUrlEncoded
    @POST("room/quit")
    fun quitRoom(@Field("roomId") roomId: String): Observable<BaseResponse<Any>>

    @FormUrlEncoded
    @POST("room/private")
    fun setRoomPrivate(
        @Field("roomId") roomId: String,
        @Field("type") type: Int,
        @Field("password") password: String
    ): Observable<BaseResponse<Any>>
}
