package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.index.bean2.MemberInfoBean
import com.lanlatra.video.modules.index.bean2.MemberPageBean

import io.reactivex.rxjava3.core.Observable as g_2

import retrofit2.http.GET
import retrofit2.http.Query

interface MemberApi {

    /** 用户信息 */
    @GET("member")
    fun getUser(): g_2<BaseResponse<User>>

    /**
     * memberId goes in the query string, so 42 gives memberInfo?memberId=42. getMemberPage uses
     * the same query name.
     */
    @GET("memberInfo")
    fun getMemberInfo(
        @Query("memberId") memberId: Int
    ): g_2<BaseResponse<MemberInfoBean>>

    /** 会员主页信息  */
    @GET("member/page")
    fun getMemberPage(
        @Query("memberId") memberId: Int
    ): g_2<BaseResponse<MemberPageBean>>
}
