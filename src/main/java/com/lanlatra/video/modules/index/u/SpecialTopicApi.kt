/*
 * Declares Retrofit endpoints for special topics: checking whether a topic is collected, changing
 * the collection state for the ids string with a type flag through a form PUT, and paging a
 * topic's videos from a static {id}/{page}.json path.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoSpecialColl

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface SpecialTopicApi {

    /**
     * 专题是否已经收藏
     */
    @GET("specialtopic/iscollection")
    fun isSpecialTopicCollected(
        @Query("id") id: Int, //专题id
    ): Observable<BaseResponse<VideoSpecialColl>>

    /**
     * 专题收藏
     */
    @FormUrlEncoded
    @PUT("specialtopic/collection")
    fun updateSpecialTopicCollection(
        @Field("ids") ids: String,
        @Field("type") type: Int,
    ): Observable<BaseResponse<Void>>

    /**
     * With id 7 and page 1, the path is special_topic/7/1.json, relative to the base URL.
     */
    @GET("special_topic/{id}/{page}.json")
    fun getSpecialTopicVideos(
        @Path("id") id: Int,
        @Path("page") page: Int
    ): Observable<BaseResponse<BasePageBean<SimpleVideo>>>
}
