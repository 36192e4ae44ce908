package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.MedalListBean
import g.a.a.b.g_2
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MedalService {
    /** 当前用户某类勋章 */
    @GET("medal/list")
    fun getMedals(@Query("type") type: Int): g_2<BaseResponse<BasePageBean<MedalListBean>>>

    /** 更新勋章，type 1 同时佩戴 */
    @FormUrlEncoded
    @POST("medal/update")
    fun updateMedal(
        @Field("type") type: Int,
        @Field("medalId") medalId: Int,
        @Field("collectValue") collectValue: Int,
        @Field("level") level: Int
    ): g_2<BaseResponse<Void>>
}
