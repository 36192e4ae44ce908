package com.lanlatra.video.feature.account.api

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.UpdateBean
import g.a.a.b.g_2
import retrofit2.http.GET
import retrofit2.http.Query

interface UpdateApi {
    /** 检查更新 */
    @GET("checkupdate")
    fun checkUpdate(@Query("system") system: Int, @Query("version") version: String): g_2<BaseResponse<UpdateBean>>
}
