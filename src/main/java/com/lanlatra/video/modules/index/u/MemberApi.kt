/*
 * Declares Retrofit GET endpoints for the current user, and for another member's info and home
 * page, looked up by memberId as a query parameter.
 */
package com.lanlatra.video.modules.index.u

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.index.bean2.MemberInfoBean
import com.lanlatra.video.modules.index.bean2.MemberPageBean

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface MemberApi {

    /** 用户信息 */
    @GET("member")
    fun getUser(): Observable<BaseResponse<User>>

    /**
     * This takes the same memberId query as getMemberPage, but returns MemberInfoBean instead of
     * the page data.
     */
    @GET("memberInfo")
    fun getMemberInfo(
        @Query("memberId") memberId: Int
    ): Observable<BaseResponse<MemberInfoBean>>

    /** 会员主页信息  */
    @GET("member/page")
    fun getMemberPage(
        @Query("memberId") memberId: Int
    ): Observable<BaseResponse<MemberPageBean>>
}
