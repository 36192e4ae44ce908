/*
 * Declares the account endpoints plus two File helpers that turn a picked image into a request
 * body or a multipart part. updateUserInfo sends the avatar as the raw body, where a missing file
 * still yields an empty body. updateUserInfoWithCover uses toPart, which yields null for a missing
 * file. Logins return the User, while code, mobile-change and logout calls return no data.
 */
package com.lanlatra.video.feature.account.api

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.video.modules.user.bean.AreaBean
import com.lanlatra.video.modules.user.bean.HelpBean
import com.lanlatra.video.modules.user.bean.LevelBean
import io.reactivex.rxjava3.core.Observable
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import java.io.File

/** The picked image as a request body; no image gives an empty body. */
fun File?.toBody(): RequestBody =
    if (this == null) RequestBody.create(null, ByteArray(0)) else RequestBody.create(MediaType.get("image/*"), this)

fun File?.toPart(name: String): MultipartBody.Part? =
    this?.let { MultipartBody.Part.createFormData(name, it.name, it.toBody()) }

/**
 * Each method returns an RxJava Observable from Retrofit; nothing is sent until it is subscribed.
 */
interface UserApi {

    /** 一键登录 */
    @FormUrlEncoded
    @POST("member/onekeylogin")
    fun oneKeyLogin(@Field("token") token: String): Observable<BaseResponse<User>>

    /** 手机验证码登录 */
    @FormUrlEncoded
    @POST("member/mobilelogin")
    fun loginByMobile(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("event") event: String
    ): Observable<BaseResponse<User>>

    /**
     * mobile and event go as form fields, and the answer carries no data.
     */
    @FormUrlEncoded
    @POST("sms/send")
    fun sendVCode(@Field("mobile") mobile: String, @Field("event") event: String): Observable<BaseResponse<Void>>

    /** 校验验证码 */
    @FormUrlEncoded
    @POST("sms/check")
    fun checkCaptcha(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("event") event: String
    ): Observable<BaseResponse<Void>>

    /**
     * The new number with its code and the old number with its code go in one request.
     */
    @FormUrlEncoded
    @POST("member/changemobile")
    fun changeMobile(
        @Field("mobile") mobile: String,
        @Field("captcha") captcha: String,
        @Field("oldmobile") oldMobile: String,
        @Field("oldcaptcha") oldCaptcha: String,
        @Field("event") event: String
    ): Observable<BaseResponse<Void>>

    /**
     * A property rather than a function: every read of userInfo builds a new GET call.
     */
    @get:GET("member")
    val userInfo: Observable<BaseResponse<User>>

    /** The avatar goes as the body, the other values in the query. */
    @POST("member/update")
    fun updateUserInfo(
        @Body avatar: RequestBody,
        @Query("nickname") nickName: String,
        @Query("sex") sex: Int,
        @Query("birthday") birthday: String,
        @Query("personalSign") personalSign: String,
        @Query("age") age: Int,
        @Query("area") area: String,
        @Query("constellation") constellation: String
    ): Observable<BaseResponse<User>>

    @Multipart
    @POST("member/register")
    fun updateUserInfoWithCover(
        @Part avatar: MultipartBody.Part?,
        @Part cover: MultipartBody.Part?,
        @Query("nickname") nickName: String,
        @Query("sex") sex: Int,
        @Query("birthday") birthday: String,
        @Query("personalSign") personalSign: String,
        @Query("area") area: String,
        @Query("constellation") constellation: String
    ): Observable<BaseResponse<User>>

    /**
     * No fields or body; the answer carries no data.
     */
    @POST("member/logout")
    fun logout(): Observable<BaseResponse<Void>>

    /**
     * The areas come wrapped in BasePageBean.
     */
    @GET("area/list")
    fun getAreaList(): Observable<BaseResponse<BasePageBean<AreaBean>>>

    /**
     * Returns one HelpBean rather than a page.
     */
    @GET("help/list")
    fun getHelpList(): Observable<BaseResponse<HelpBean>>

    /**
     * Like userInfo, a new GET is built each time the property is read.
     */
    @get:GET("member/level")
    val memberLevel: Observable<BaseResponse<LevelBean>>

    /** 免广告时间 */
    @GET("device/invitetime")
    fun getFreeAdTime(): Observable<BaseResponse<FreeAdTime>>

    /** 上报渠道、邀请码与设备信息 */
    @FormUrlEncoded
    @POST("device/registration")
    fun postInfo(
        @Field("channel") channel: String?,
        @Field("code") code: String?,
        @Field("sign") sign: String,
        @Field("osVersion") osVersion: String,
        @Field("deviceModel") model: String,
        @Field("device") device: String?
    ): Observable<BaseResponse<Void>>
}
