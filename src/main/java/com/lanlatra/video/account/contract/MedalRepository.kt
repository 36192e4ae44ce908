/*
 * Declares the medal requests a presenter can make. Each takes its inputs plus an RxJava Observer,
 * which receives the server's response instead of a return value.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.MedalListBean
import io.reactivex.rxjava3.core.Observer

interface MedalRepository {
    fun updateMedal(type: Int, medalId: Int, collectValue: Int, level: Int, observer: Observer<BaseResponse<Void>>)

    fun loadMedals(medalType: Int, observer: Observer<BaseResponse<BasePageBean<MedalListBean>>>)
}
