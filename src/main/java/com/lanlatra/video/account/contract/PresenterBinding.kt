/*
 * Account presenter: login, verification codes, profile update, mobile change, area list and
 * logout each forward to UserRepository with an Observer that reports back to AccountView. A user
 * returned by getUserInfo or a profile update is stored in GlobalStore under User::class.java.
 * Logout replaces that entry with a fresh User() before posting on EventHub. Code checks and
 * mobile change collapse the answer to a Boolean through result, while both login routes share
 * loginObserver.
 */
package com.lanlatra.video.account.contract

import android.content.Context
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.event.EventHub
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.basic.util.toast
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules_user.R
import io.reactivex.rxjava3.core.Observer
import java.io.File

/**
 * The account presenter behind UserContract, over UserRepository.
 */
class PresenterBinding(context: Context) : BasePresenter<UserRepository, AccountView>(context), UserContract {

    override fun createRepository() = UserRepository()

    /**
     * Shared by one-key and mobile login; on failure the throwable's message is passed on, and in
     * Kotlin that message may be null.
     */
    private fun loginObserver(): Observer<BaseResponse<User>> =
        createObserver(onNext = { view.onLoginSuccess() }, onError = { view.onLoginFailed(it.message) })

    /** The saved user is published, so every screen showing it refills. */
    private fun updateObserver(): Observer<BaseResponse<User>> = createObserver(
        onNext = {
            GlobalStore.getInstance().put(User::class.java, it.data)
            view.onUpdateSuccess()
        },
        onError = { view.context.toast(R.string.request_network_default_error_msg) })

    /**
     * Failures are ignored: the stored user stays as it was and the view hears nothing.
     */
    override fun getUserInfo(userId: String) {
        repository.getUserInfo(userId, createObserver(
            onNext = { GlobalStore.getInstance().put(User::class.java, it.data) }, onError = {}))
    }

    override fun sendVerificationCode(mobile: String, event: String) {
        // The view gets true once the server accepts the send, and false on any error.
        repository.sendVerifyCode(mobile, event, result { view.onSendVerificationCode(it) })
    }

    override fun oneKeyLogin(token: String) {
        repository.oneKeyLogin(token, loginObserver())
    }

    override fun loginByMobile(mobile: String, captcha: String, event: String) {
        repository.loginByMobile(mobile, captcha, event, loginObserver())
    }

    override fun logoutByToken(userId: String) {
    }

    override fun updateUserInfoWithCover(
        avatar: File?, cover: File?, nickName: String, sex: Int, birthday: String,
        personalSign: String, extra: PersonalExtraBean
    ) {
    }

    override fun updateUserInfo(
        avatar: File?, nickName: String, sex: Int, birthday: String, personalSign: String,
        age: Int, extra: PersonalExtraBean
    ) {
        // avatar may be null and is passed on as is; the repository decides how it is sent.
        repository.updateProfile(avatar, nickName, sex, birthday, personalSign, age, extra, updateObserver())
    }

    override fun changeMobile(mobile: String, captcha: String, oldMobile: String, oldCaptcha: String, event: String) {
        repository.changeMobile(mobile, captcha, oldMobile, oldCaptcha, event, result { view.onChangeMobile(it) })
    }

    override fun getMemberLevel() {
    }

    override fun getAreaList() {
        // Only the page's list reaches the view; errors are dropped silently.
        repository.getAreaList(createObserver(onNext = { view.onAreaList(it.data.list) }, onError = {}))
    }

    override fun getHelpList() {
    }

    override fun submitFeedback() {
    }

    override fun submitFeedbackWithFile(content: String, contact: String, imgpath: File?) {
    }

    /** The stored user is replaced by a logged-out one, which EventHub's listeners also get. */
    override fun logout() {
        // The store is reset before User.current() is read and posted, and the view is told last.
        repository.logout(createObserver(onNext = {
            GlobalStore.getInstance().put(User::class.java, User())
            EventHub.getInstance().post(User.current())
            view.onLogoutSuccess()
        }, onError = { view.context.toast(R.string.request_network_default_error_msg) }))
    }

    override fun checkCaptcha(mobile: String, captcha: String, event: String) {
        // As with sendVerificationCode, the view receives only a Boolean, never the response body.
        repository.checkCaptcha(mobile, captcha, event, result { view.onCheckCaptcha(it) })
    }
}
