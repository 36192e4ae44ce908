/*
 * Declares the Retrofit endpoints the index module reads and writes. Ranking lists, the filtered
 * video library, home columns, banners and recommendations are fetched as .json paths built from
 * the app id, a type or column id and a page number. Guess-like videos, likes, follows, unread
 * counts, ad-free time, device registration and invite data use plain endpoints with query or form
 * fields. Each method returns a cold RxJava Observable of a BaseResponse, and nothing is requested
 * until it is subscribed.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BaseListBean
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean.DefaultBannerData
import com.lanlatra.bean2.ClassType
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.bean2.SearchRecommend
import com.lanlatra.bean2.SimpleVideo
import com.lanlatra.bean2.VideoLike
import com.lanlatra.video.modules.index.bean2.HomeRecommendSimpleVideo
import com.lanlatra.video.modules.index.bean2.IndexHomeRecommendData
import com.lanlatra.video.modules.index.bean2.IndexHomeVideoColumn
import com.lanlatra.video.modules.index.bean2.VideoStoreFilters

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IndexApi {

    /**
     * 获取排行榜视频列表
     * page 页号
     */
    @GET("{appid}/rank/{typeId}/{sort}/{page}.json")
    fun getRankVideos(
        @Path("appid") appId: String,
        @Path("typeId") typeId: Int,
        @Path("sort") sortBy: String,
        @Path("page") page: Int
    ): Observable<BaseResponse<BasePageBean<SimpleVideo>>>

    /**
     * 视频筛选列表
     */
    @GET("/videolibrary/v2/{appid}/{typeId}/{typeId2}/{tagId}/{sort}/{region}/{year}/{endState}/{page}.json")
    fun getVideoLibrary(
        @Path("appid") appId: String,
        @Path("typeId") typeId: String,
        @Path("typeId2") typeId2: String,
        @Path("tagId") tagId: String,
        @Path("sort") sort: String,
        @Path("region") region: String,
        @Path("year") year: String,
        @Path("endState") endState: String,
        @Path("page") page: Int
    ): Observable<BaseResponse<BasePageBean<SimpleVideo>>>


    /**
     * 获取排行类别
     */
    @GET("{appid}/rank/category.json")
    fun getRankCategories(@Path("appid") appId: String): Observable<BaseResponse<List<ClassType>>>

    /**
     * 搜索默认推荐词
     */
    @GET("search/{appId}/reco.json")
    fun getSearchRecommend(@Path("appId") appId: String): Observable<BaseResponse<BasePageBean<SearchRecommend>>>

    /**
     * 首页分类
     */
    @GET("{appid}/index/cloumn/column.json")
    fun getVideoColumnTypes(@Path("appid") appId: String): Observable<BaseResponse<List<ClassType>>>

    /**
     * 首页视频栏目
     */
    @GET("{appid}/index/cloumn/{typeId}.json")
    fun getIndexVideoColumns(
        @Path("appid") appId: String,
        @Path("typeId") typeId: Int
    ): Observable<BaseResponse<BaseListBean<IndexHomeVideoColumn>>>

    /**
     * 首页分类视频
     */
    @GET("{appid}/index/cloumn/{columnId}/{page}.json")
    fun getColumnVideos(
        @Path("appid") appId: String,
        @Path("columnId") columnId: Int?,
        @Path("page") page: Int
    ): Observable<BaseResponse<BasePageBean<SimpleVideo>>>

    /**
     * 视频筛选
     */
    @GET("{appid}/config/lib-new.json")
    fun getVideoStoreFilters(@Path("appid") appId: String): Observable<BaseResponse<VideoStoreFilters>>

    /**
     * 获取猜你喜欢
     */
    @GET("guesslike")
    fun getGuessLikeVideos(
        @Query("createdAt") createdAt: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<HomeRecommendSimpleVideo>>>

    @DELETE("videoLikeDelete/{ids}")
    fun deleteVideoLike(
        @Path("ids") ids: String
    ): Observable<BaseResponse<Void>>

    @FormUrlEncoded
    @POST("videoLikeAdd")
    fun addVideoLike(
        @Field("vodId") vodId: Int,
        @Field("playLine") playLine: Int,
        @Field("serial") serial: Int,
        @Field("duration") playDuration: Long,
    ): Observable<BaseResponse<VideoLike>>

    /**
     * 关注/取消关注
     */
    @FormUrlEncoded
    @POST("member/follow")
    fun followMember(
        @Field("vodId") vodId: Int,
        @Field("type") type: Int
    ): Observable<BaseResponse<Void>>

    /**
     * Loads the home recommendation data for one app id as a single .json document, with no paging
     * argument.
     */
    @GET("{appid}/index/new.json")
    fun getHomeRecommend(@Path("appid") appId: String): Observable<BaseResponse<IndexHomeRecommendData>>

    /**
     * Banners are keyed by typeId under the same app id and come back as a plain list with no page
     * wrapper.
     */
    @GET("{appid}/index/banner/{typeId}.json")
    fun getBanners(
        @Path("appid") appId: String,
        @Path("typeId") typeId: Int
    ): Observable<BaseResponse<List<DefaultBannerData>>>

    /**
     * 获取会员用户的消息未读数量
     */
    @GET("notification/unread")
    fun getUnreadMessageCount(): Observable<BaseResponse<MessageCountType>>


    /*** 获取免广告时间 */
    @GET("device/invitetime")
    fun getFreeAdTime(): Observable<BaseResponse<FreeAdTime>>

    /**
     * 设备注册
     */
    @FormUrlEncoded
    @POST("device/registration")
    fun registerDevice(
        @Field("device") device: String,
        @Field("invitCode") invitCode: String,
        @Field("sign") sign: String,
        @Field("osVersion") osVersion: String,
        @Field("deviceModel") deviceModel: String,
        @Field("ip") ip: String
    ): Observable<BaseResponse<Void>>

    /**
     * 邀请数和邀请码
     */
    @GET("device/invitenumandcode")
    fun getPopularizeInfo(): Observable<BaseResponse<PopularizeInfo>>
}
