/*
 * Signs a user in with a phone number and a verification code through the account presenter.
 * Typing a number enables the send button. Tapping it disables the button until
 * onSendVerificationCode turns it back on and toasts the result. The login button sends the
 * trimmed number and code with the same event tag. On success the login notifier is told and the
 * screen closes; on failure the server message is toasted, or the default network error text when
 * there is none.
 */
package com.lanlatra.video.modules.user.activity

import android.widget.EditText
import android.widget.TextView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.SimpleTextWatcher
import com.lanlatra.basic.util.toast
import com.lanlatra.basic.util.toastRes
import com.lanlatra.video.account.contract.AccountView
import com.lanlatra.video.account.contract.PresenterBinding
import com.lanlatra.video.account.contract.UserContract
import com.lanlatra.video.modules_user.R
import common.account.event.LoginNotifier
import lib.view.binding.delegate.bindView

/**
 * 手机验证码登录: a code is sent to the number typed in, and the number with that code signs in.
 */
@CreatePresenter(PresenterBinding::class)
class LoginActivity : BaseActivity(R.layout.activity_login), AccountView {

    private val phoneEdit: EditText by bindView(R.id.et_phone)
    private val codeEdit: EditText by bindView(R.id.et_vcode)
    private val sendButton: TextView by bindView(R.id.tv_send_vcode)
    private val presenter: UserContract by lazyPresenter()

    override fun notifyCreated() {
        super.notifyCreated()
        bindBackPressView(R.id.ib_back)
        // Sending is allowed only once the number field is non-empty.
        phoneEdit.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, index: Int, len: Int, last: Int) {
                sendButton.isEnabled = !text.isNullOrEmpty()
            }
        })
        sendButton.setOnClickListener {
            // The button is disabled before the request, so repeated taps cannot send more codes
            // while one is pending. Only onSendVerificationCode enables it again, whether the send
            // succeeded or not.
            sendButton.isEnabled = false
            presenter.sendVerificationCode(phoneEdit.text.toString().trim(), EVENT)
        }
        setOnClickListenerById(R.id.tv_login) {
            presenter.loginByMobile(phoneEdit.text.toString().trim(), codeEdit.text.toString().trim(), EVENT)
        }
    }

    override fun onSendVerificationCode(success: Boolean) {
        sendButton.isEnabled = true
        toast(if (success) "验证码发送成功" else "验证码发送失败")
    }

    override fun onLoginSuccess() {
        toastRes(R.string.login_success_hint)
        // Other listeners hear about the login before this screen finishes.
        LoginNotifier.instance.notifyLoginChanged()
        finish()
    }

    override fun onLoginFailed(message: String?) {
        toast(message ?: getString(R.string.request_network_default_error_msg))
    }

    companion object {
        private const val EVENT = "mobilelogin"
    }
}
