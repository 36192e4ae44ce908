/*
 * Runs a two-stage phone number change on one screen, with the stage chosen by the
 * user_modify_mobile extra. Stage one shows the current number, sends a code to it and checks that
 * code through presenter.checkCaptcha. On success it relaunches this same route with the flag set
 * and the verified code attached, then finishes. Stage two takes a typed new number and its code
 * and calls presenter.changeMobile with both new and old values. The presenter answers through the
 * AccountView callbacks, and the send button then runs a 60-second countdown before it can be
 * pressed again.
 */
package com.lanlatra.video.modules.user.activity

import android.os.CountDownTimer
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.mvp.CreatePresenter
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.basic.util.SimpleTextWatcher
import com.lanlatra.basic.util.toast
import com.lanlatra.basic.util.unsafeLazy
import com.lanlatra.basic.widget.CommonTextView
import com.lanlatra.basic.widget.LoadableButton
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.video.account.contract.AccountView
import com.lanlatra.video.account.contract.PresenterBinding
import com.lanlatra.video.account.contract.UserContract
import com.lanlatra.video.modules_user.R
import lib.view.binding.delegate.bindView

@CreatePresenter(PresenterBinding::class)
class ModifyPhoneNumActivity : BaseActivity(R.layout.acitivity_modify_phone), AccountView {

    /**
     * Read once from the User singleton on first access; it is the code target in stage one and
     * the old number passed in stage two.
     */
    private val mOldMobile by unsafeLazy { User.getInstance().getMobile() }

    /**
     * Null in stage one; only stage two reads it, where the !! on changeMobile depends on
     * onCheckCaptcha having put this extra.
     */
    private val mOldCaptcha by unsafeLazy { intent.getStringExtra("user_modify_mobile_vcode") }

    /**
     * Defaults to false, so a launch without the extra opens the verification stage.
     */
    private val mIsModifyMobile by unsafeLazy { intent.getBooleanExtra("user_modify_mobile", false) }

    private val mEtPhone: EditText by bindView(R.id.et_phone)

    private val mTvPhone: CommonTextView by bindView(R.id.tv_phone)

    private val mEtVcode: EditText by bindView(R.id.et_vcode)

    private val mTvModifyTips: SimpleTextView by bindView(R.id.tv_modify_tips)

    private val mTvConfirm: TextView by bindView(R.id.tv_confirm)

    private val mTvSendVcode: LoadableButton by bindView(R.id.tv_send_vcode)

    /**
     * Kept so onDestroy can cancel a running countdown; onFinish sets it back to null.
     */
    private var countDownTimer: CountDownTimer? = null

    private val presenter: UserContract by bindPresenter()

    /**
     * In stage two both fields must be non-empty, so a typed number with an empty code leaves
     * confirm disabled; stage one needs only the code because the number is fixed.
     */
    private fun updateConfirmEnabled() {
        if (mIsModifyMobile) {
            mTvConfirm.isEnabled = !mEtPhone.text.isNullOrEmpty() && !mEtVcode.text.isNullOrEmpty()
        } else {
            mTvConfirm.isEnabled = !mEtVcode.text.isNullOrEmpty()
        }
    }

    override fun notifyCreated() {
        if (!mIsModifyMobile) {
            mTvPhone.isVisible = true
            mEtPhone.isVisible = false
            mTvPhone.text = User.getInstance().getMobile()
            // Stage one enables sending at once; in stage two the phone watcher enables it only
            // after a number is typed.
            mTvSendVcode.isEnabled = true
        } else {
            mTvPhone.isVisible = false
            mEtPhone.isVisible = true
        }
        // Starts disabled since both fields are empty; the watchers re-check it on every edit.
        mTvConfirm.isEnabled = false
        mTvModifyTips.text = if (mIsModifyMobile) "输入需要更换的手机号" else "为保证您的账户安全，需要对现在登录的手机号进行短信验证"
        mTvConfirm.text = if (mIsModifyMobile) "确认修改手机号" else "确认"
        mEtPhone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, index: Int, len: Int, last: Int) {
                // Only has an effect in stage two, because the phone field is hidden in stage one.
                mTvSendVcode.isEnabled = !text.isNullOrEmpty()
                updateConfirmEnabled()
            }
        })

        mEtVcode.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(text: CharSequence?, index: Int, len: Int, last: Int) {
                updateConfirmEnabled()
            }
        })

        mTvSendVcode.setOnClickListener {
            // The loader is stopped in onSendVerificationCode whatever the outcome.
            mTvSendVcode.startLoading()
            // The second stage sends the code to the new number typed in.
            presenter.sendVerificationCode(if (mIsModifyMobile) mEtPhone.text.toString().trim() else mOldMobile, "changeMobile")
        }

        mTvConfirm.setOnClickListener {
            if (!mIsModifyMobile) {
                // The answer arrives in onCheckCaptcha, which decides whether stage two opens.
                presenter.checkCaptcha(mOldMobile, mEtVcode.text.toString().trim(), "changeMobile")
            } else {
                val newMobile = mEtPhone.text.toString().trim()
                val vcode = mEtVcode.text.toString().trim()
                presenter.changeMobile(newMobile, vcode, mOldMobile, mOldCaptcha!!, "changeMobile")
            }
        }
    }

    /**
     * Only shows a message; the screen stays open after both success and failure.
     */
    override fun onChangeMobile(success: Boolean) {
        if (success) {
            getContext().toast("修改手机号码成功")
        } else {
            getContext().toast("修改手机号码失败")
        }
    }

    override fun onSendVerificationCode(success: Boolean) {
        // Stopped before the success check, so after a failure the button is usable again for a
        // retry.
        mTvSendVcode.stopLoading()
        if (success) {
            toast("验证码发送成功")
            mTvSendVcode.setEnabled(false)
            // Runs 60000 ms with 1000 ms ticks; with 42500 ms left the label shows 42 because the
            // division floors.
            countDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onFinish() {
                    mTvSendVcode.setEnabled(true)
                    mTvSendVcode.setText("获取验证码")
                    countDownTimer = null
                }

                override fun onTick(millisUntilFinished: Long) {
                    val seconds = millisUntilFinished / 1000
                    mTvSendVcode.setText(getString(R.string.retry_send_sms_countdown, seconds))
                    mTvSendVcode.setEnabled(false)
                }
            }.start()
        }
    }

    override fun onCheckCaptcha(success: Boolean) {
        if (success) {
            // The extras passed here are the ones read back as mIsModifyMobile and mOldCaptcha. The
            // code just verified becomes mOldCaptcha in the next stage.
            ARouter.getInstance().build("/user/modefy_phone_number").run {
                withBoolean("user_modify_mobile", true)
                withString("user_modify_mobile_vcode", mEtVcode.text.toString().trim())
                navigation(this@ModifyPhoneNumActivity.getContext())
            }
            // Finishing stage one keeps it off the back stack under stage two.
            finish()
        } else {
            // The screen stays on stage one so the user can request and enter a new code.
            getContext().toast("验证不通过，请稍后再次验证修改")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from updating views of a destroyed screen.
        countDownTimer?.cancel()
    }

}
