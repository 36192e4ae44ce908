/*
 * Declares one Retrofit endpoint that pages scheduled videos for a given day string and typeId,
 * returning a cold RxJava Observable of a BaseResponse page.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.ScheduleVideo

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface ScheduleApi {

    /**
     * 获取视频排期
     */
    @GET("video/schedule")
    fun getScheduleVideos(
        @Query("day") day: String,
        @Query("typeId") typeId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<BaseResponse<BasePageBean<ScheduleVideo>>>
}
