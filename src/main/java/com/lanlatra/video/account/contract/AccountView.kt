/*
 * Callback set for the account screens, each defaulting to a no-op; the success flags and
 * onLoginFailed's message report request results, and onAreaList delivers the area choices.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.video.modules.user.bean.AreaBean

/**
 * The account screens' callbacks from PresenterBinding; every one has an empty default body, so a
 * screen overrides only those it shows.
 */
interface AccountView : HostProvider {
    fun onChangeMobile(success: Boolean) {}

    fun onSendVerificationCode(success: Boolean) {}

    fun onCheckCaptcha(success: Boolean) {}

    fun onLoginSuccess() {}

    fun onLoginFailed(message: String?) {}

    fun onLogoutSuccess() {}

    fun onUpdateSuccess() {}

    fun onAreaList(list: List<AreaBean>) {}
}
