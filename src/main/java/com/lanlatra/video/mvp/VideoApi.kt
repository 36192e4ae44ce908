/*
 * A single Retrofit GET for one video's detail; a null from is left out of the query, because
 * Retrofit skips null query values.
 */
package com.lanlatra.video.mvp

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.VideoDetail
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoApi {
    @GET("video/detail")
    fun getVideoDetail(
        @Query("vodId") vodId: String,
        @Query("from") from: String?
    ): Observable<BaseResponse<VideoDetail>>
}
