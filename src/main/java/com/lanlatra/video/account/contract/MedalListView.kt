/*
 * Receives medal results from MedalListPresenter; both callbacks have empty defaults, so an
 * implementer overrides only what it needs.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.video.modules.user.bean.MedalListBean

interface MedalListView : HostProvider {

    fun showMedals(list: BasePageBean<MedalListBean>) {}

    fun onUpdateResult(id: Int, value: Int, level: Int, success: Boolean) {}
}
