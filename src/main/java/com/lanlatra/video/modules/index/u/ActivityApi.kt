/*
 * Declares Retrofit endpoints for listing ad activities, reporting one activity as a signed form
 * post, loading app configuration and checking for an update by system and version. Every method
 * returns a cold RxJava Observable of a BaseResponse, so no request is sent until something
 * subscribes.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The paths have no leading slash, so Retrofit appends them to the base URL's path rather than to
 * the host root.
 */
interface ActivityApi {

    @GET("activityList")
    fun getActivities(): Observable<BaseResponse<List<AdActivity>>>

    /**
     * 活动上报
     */
    @FormUrlEncoded
    @POST("activityReport")
    fun reportActivity(
        @Field("activityId") activityId: Int,
        @Field("device") device: String,
        @Field("sign") sign: String
    ): Observable<BaseResponse<ActivityReportResult>>

    /**
     * 应用配置
     */
    @GET("config")
    fun getConfig(): Observable<BaseResponse<ConfigBean>>

    /**
     * 检查更新
     */
    @GET("checkupdate")
    fun checkUpdate(
        @Query("system") system: Int,
        @Query("version") version: String
    ): Observable<BaseResponse<UpdateBean>>
}
