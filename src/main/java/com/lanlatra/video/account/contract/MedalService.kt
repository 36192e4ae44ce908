/*
 * Retrofit endpoints behind MedalRepositoryImpl, each returning an RxJava Observable of
 * BaseResponse. The list comes wrapped in BasePageBean; the update carries no data (Void) and,
 * since it sends @Field values, needs @FormUrlEncoded.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.MedalListBean
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MedalService {
    /** 当前用户某类勋章 */
    @GET("medal/list")
    fun getMedals(@Query("type") type: Int): Observable<BaseResponse<BasePageBean<MedalListBean>>>

    /** 更新勋章，type 1 同时佩戴 */
    @FormUrlEncoded
    @POST("medal/update")
    fun updateMedal(
        @Field("type") type: Int,
        @Field("medalId") medalId: Int,
        @Field("collectValue") collectValue: Int,
        @Field("level") level: Int
    ): Observable<BaseResponse<Void>>
}
