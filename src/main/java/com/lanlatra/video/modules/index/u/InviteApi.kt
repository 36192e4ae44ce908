/*
 * Declares Retrofit endpoints for inviting: a score award list fetched from a static .json path, a
 * paged list of invite records for a device, and the invite rule. Each is a cold RxJava Observable
 * wrapped in BaseResponse.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.bean2.InviteRecordBean
import com.lanlatra.video.modules.index.bean2.InviteRuleBean
import com.lanlatra.video.modules.index.bean2.ScoreAwardBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Invite records are paged with pageIndex and pageSize sent as query parameters.
 */
interface InviteApi {

    /**
     * 积分奖励
     */
    @GET("promotion/score_award.json")
    fun getScoreAwards(): Observable<BaseResponse<BasePageBean<ScoreAwardBean>>>

    /**
     * 邀请记录
     */
    @GET("device/invitelist")
    fun getInviteRecords(
        @Query("device") device: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<BasePageBean<InviteRecordBean>>>

    /**
     * 获取邀请规则
     */
    @GET("device/rule")
    fun getInviteRule(): Observable<BaseResponse<InviteRuleBean>>
}
