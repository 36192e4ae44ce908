package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.MedalListBean
import g.a.a.b.l_2

interface MedalRepository {
    fun updateMedal(type: Int, medalId: Int, collectValue: Int, level: Int, observer: l_2<BaseResponse<Void>>)

    fun loadMedals(medalType: Int, observer: l_2<BaseResponse<BasePageBean<MedalListBean>>>)
}
