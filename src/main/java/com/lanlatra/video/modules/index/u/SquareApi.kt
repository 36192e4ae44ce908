/*
 * Declares Retrofit endpoints for the square feed: paging films with an isRefresh flag and a page
 * size, and form posts that set the like state on a film or a comment through a type field.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.SquareBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface SquareApi {
    @GET("film/square")
    fun getSquareFilms(
        @Query("isRefresh") isRefresh: Int,
        @Query("pageSize") pageSize: Int,  //分页大小
    ): Observable<BaseResponse<BasePageBean<SquareBean>>>

    /**
     * 点赞/取消点赞
     */
    @FormUrlEncoded
    @POST("member/film/like")
    fun likeFilm(
        @Field("filmId") filmId: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>

    /**
     * This has the same form shape as likeFilm, but the target is sent under the field name id.
     */
    @FormUrlEncoded
    @POST("comment/like")
    fun likeComment(
        @Field("id") id: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>
}
