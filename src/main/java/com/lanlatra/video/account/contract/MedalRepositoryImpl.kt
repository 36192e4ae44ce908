/*
 * Implements the medal requests by calling the matching MedalService method on the base model's
 * defaultApi. Each resulting Observable is passed through bind, and the caller's observer is then
 * subscribed to it.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.user.bean.MedalListBean
import frame.common.net.base.model.BaseApiModel
import io.reactivex.rxjava3.core.Observer

class MedalRepositoryImpl : BaseApiModel<MedalService>(), MedalRepository {

    override fun updateMedal(type: Int, medalId: Int, collectValue: Int, level: Int, observer: Observer<BaseResponse<Void>>) {
        bind(defaultApi.updateMedal(type, medalId, collectValue, level)).subscribe(observer)
    }

    override fun loadMedals(medalType: Int, observer: Observer<BaseResponse<BasePageBean<MedalListBean>>>) {
        // medalType goes unchanged into the list request's type query.
        bind(defaultApi.getMedals(medalType)).subscribe(observer)
    }
}
