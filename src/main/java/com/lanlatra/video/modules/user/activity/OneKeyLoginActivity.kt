/*
 * Tries phone-gateway one-key login through PhoneNumberAuthHelper and falls back to LoginActivity
 * when any step fails. Control runs from notifyCreated to initAuthHelper, which checks the
 * environment; one result code leads to accelerateLoginPage, which prefetches and then starts
 * startTokenAuth. That step configures the auth page, requests a token and hands it to
 * presenter.oneKeyLogin, whose answer arrives in onLoginSuccess or onLoginFailed. The shared
 * canAutoLogin flag, cleared by a failed environment check, decides after prefetch whether the
 * auth page opens at all. goToLogin is the common fallback: it quits the auth page, opens
 * LoginActivity with is_login and finishes.
 */
package com.lanlatra.video.modules.user.activity

import android.content.Intent
import android.util.Log
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.basic.util.toast
import com.lanlatra.basic.util.toastRes
import com.lanlatra.basic.util.unsafeLazy
import com.lanlatra.video.account.contract.AccountView
import com.lanlatra.video.account.contract.PresenterBinding
import com.lanlatra.video.account.contract.UserContract
import com.lanlatra.video.login.util.BaseOneKeyLoginPage
import com.lanlatra.video.modules_user.R
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.PreLoginResultListener
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import common.account.event.LoginNotifier

@CreatePresenter(PresenterBinding::class)
class OneKeyLoginActivity : BaseActivity(), AccountView {
    private val presenter: UserContract by bindPresenter()

    /**
     * Forwarded unchanged to LoginActivity by goToLogin; when true a timeout message is shown on
     * open.
     */
    private val isLoginMode: Boolean by unsafeLazy { intent.getBooleanExtra("is_login", false) }

    private var authHelper: PhoneNumberAuthHelper? = null
    private var loginHelper: BaseOneKeyLoginPage? = null
    /**
     * Set to false only by the environment-check failure path, and read once prefetching succeeds.
     */
    private var canAutoLogin = true

    override fun notifyCreated() {
        if (isLoginMode) {
            toast("您的登录已超时，请重新登陆")
        }
        // The string is handed to setAuthSDKInfo before the environment check runs.
        initAuthHelper("YOUR_AUTH_SDK_INFO")
    }


    /**
     * Prefetch with a 5000 ms timeout; a failure falls back to LoginActivity, and a success opens
     * token auth only while canAutoLogin is still true, otherwise the listener is removed first.
     */
    private fun accelerateLoginPage() {
        authHelper?.accelerateLoginPage(5000,
            object : PreLoginResultListener {

                override fun onTokenFailed(vendor: String?, ret: String?) {
                    goToLogin()
                }
                override fun onTokenSuccess(vendor: String?) {
                    Log.e("OnKeyLoginActivity", "预取号成功: $vendor")
                    if (canAutoLogin) {
                        startTokenAuth()
                    } else {
                        authHelper?.setAuthListener(null)
                        goToLogin()
                    }
                }
            })
    }

    private fun startTokenAuth() {
        // The page is configured before the listener replaces the one from initAuthHelper and
        // before the token request with a 5000 ms timeout.
        loginHelper?.configure()
        authHelper?.setAuthListener(object : TokenResultListener {
            override fun onTokenFailed(result: String?) {
                Log.e("OnKeyLoginActivity", "获取token失败：$result")
                try {
                    val tokenRet = TokenRet.fromJson(result)
                    // Code 700000 finishes with no fallback; a result containing 103505 shows a
                    // message, hides the loader and returns early, leaving the auth page and
                    // listener in place; any other result shows a message and falls back.
                    when {
                        "700000" == tokenRet?.code -> {
                            finish()
                        }

                        result != null && result.contains("103505") -> {
                            this@OneKeyLoginActivity.toast("请求过于频繁，请稍后再试")
                            authHelper?.hideLoginLoading()
                            return
                        }

                        else -> {
                            this@OneKeyLoginActivity.toast("一键登录失败切换到其他登录方式")
                            goToLogin()
                        }
                    }
                } catch (e: java.lang.Exception) {
                    // A parse error is only logged, and execution still reaches the quit and
                    // listener removal below.
                    e.printStackTrace()
                }
                authHelper?.quitLoginPage()
                authHelper?.setAuthListener(null)
            }

            // This listener can be called more than once: the page-shown result keeps it attached
            // so the token result arrives later, and the token result detaches it so no further
            // callbacks come.
            override fun onTokenSuccess(result: String?) {
                try {
                    val tokenRet = TokenRet.fromJson(result)
                    if ("600001" == tokenRet.code) {
                        //唤起授权页成功
                        Log.i("OnKeyLoginActivity", "唤起授权页成功：$result")
                        hideLoading()
                    }
                    if ("600000" == tokenRet.code) {
                        //获取token成功
                        Log.i("OnKeyLoginActivity", "获取token成功")
                        val token = tokenRet.token
                        submitToken(token)
                        authHelper?.setAuthListener(null)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        })
        authHelper?.getLoginToken(this, 5000)

    }


    /**
     * The presenter answers through onLoginSuccess or onLoginFailed.
     */
    private fun submitToken(token: String) {

        presenter.oneKeyLogin(token)
        // Hidden again through finish() on success, and in onLoginFailed on failure.
        showLoading()
    }


    private fun initAuthHelper(authData: String) {
        // The loading dialog stays up until a later hideLoading, for example in goToLogin or
        // finish.
        showLoadingDialog(true)
        val tokenListener: TokenResultListener = object : TokenResultListener {
            override fun onTokenFailed(result: String?) {
                Log.e("OnKeyLoginActivity", "token failed" + (result ?: "null"))
                canAutoLogin = false
                goToLogin()
            }

            override fun onTokenSuccess(result: String?) {
                try {
                    Log.i("OnKeyLoginActivity", "checkEnvAvailable：$result")
                    val tokenRet = TokenRet.fromJson(result)
                    // Only this code goes on to prefetch; any other success code leaves the screen
                    // waiting.
                    if ("600024" == tokenRet.code) {
                        accelerateLoginPage()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                    // Sends a parse error down the failure path, so the flag is cleared and the
                    // fallback opens.
                    onTokenFailed("$e")
                }
            }
        }

        val helper = PhoneNumberAuthHelper.getInstance(this, tokenListener)
        authHelper = helper
        helper.reporter.setLoggerEnable(true)
        helper.setAuthSDKInfo(authData)
        helper.checkEnvAvailable(2)
        // Created after the helper is set up; startTokenAuth configures it later.
        loginHelper = BaseOneKeyLoginPage.create(2, this, helper)
    }

    /**
     * Overridden so every path that finishes, including goToLogin and onLoginSuccess, hides the
     * loader.
     */
    override fun finish() {
        hideLoading()
        super.finish()
    }

    override fun onLoginSuccess() {
        toastRes(R.string.login_success_hint)
        // The SDK loader is hidden and the auth page quit before login listeners are notified and
        // the screen closes.
        loginHelper?.run {
            authHelper?.hideLoginLoading()
            quitPage()
        }
        LoginNotifier.instance.notifyLoginChanged()
        finish()
    }

    override fun onLoginFailed(message: String?) {
        // The auth page is not quit here; its loader and this screen's are hidden.
        loginHelper?.authHelper?.hideLoginLoading()
        hideLoading()
        toastRes(R.string.request_network_default_error_msg)
    }

    /**
     * Public and called from the SDK callbacks; finishing after startActivity means back from
     * LoginActivity does not return here.
     */
    fun goToLogin() {
        hideLoading()
        loginHelper?.quitPage()
        val intent=Intent(getContext(), LoginActivity::class.java)
        intent.putExtra("is_login",isLoginMode)
        startActivity(intent)
        finish()

    }
}
