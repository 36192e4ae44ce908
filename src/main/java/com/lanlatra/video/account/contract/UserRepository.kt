/*
 * Wraps the account endpoints as RxJava chains: each public method builds a request through
 * defaultApi, api(URL) or createApi(URL, class), applies schedulers and subscribes the caller's
 * observer, so the request starts only when the method is called. Both login paths run the same
 * follow-up chain: they store the user in GlobalStore, fetch the free-ad time and save it to MMKV,
 * then post channel and invite data, always emitting the original login response. Profile updates
 * upload first and then fetch user info, offering RxUtils.withFallback a locally patched copy of
 * the current User.
 */
package com.lanlatra.video.account.contract

import android.os.Build
import cn.fxlcy.anative.Native
import com.lanlatra.basic.app.App
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.info.InfoManager
import com.lanlatra.basic.util.AppInfoUtils
import com.lanlatra.basic.util.EncryptUtils
import com.lanlatra.basic.util.RxUtils
import com.lanlatra.bean2.FreeAdTime
import com.lanlatra.bean2.PopularizePostInfo
import com.lanlatra.video.feature.account.api.FeedbackApi
import com.lanlatra.video.feature.account.api.UpdateApi
import com.lanlatra.video.feature.account.api.UserApi
import com.lanlatra.video.feature.account.api.toBody
import com.lanlatra.video.feature.account.api.toPart
import com.lanlatra.video.modules.user.bean.AreaBean
import com.lanlatra.video.modules.user.bean.HelpBean
import com.lanlatra.video.modules.user.bean.LevelBean
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules.user.bean.UpdateBean
import com.tencent.mmkv.MMKV
import frame.common.net.base.model.BaseApiModel
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.Observer
import java.io.File

/**
 * Holds no fields of its own; defaultApi, api and createApi come from BaseApiModel<UserApi>, and
 * the UserAccountService methods add an Observer parameter to the ones in UserContract.
 */
class UserRepository : BaseApiModel<UserApi>(),
    UserAccountService {


    /**
     * Methods that call defaultApi name no URL, while the others pass URL_API_V2 or URL_UPDATE
     * explicitly.
     */
    override fun getBaseUrl(): String = URLConfig.URL_API

    /**
     * The Void body means the observer learns only whether the captcha check succeeded, through
     * the BaseResponse envelope.
     */
    override fun checkCaptcha(mobile: String, captcha: String, event: String, observer: Observer<BaseResponse<Void>>) {
        api(URLConfig.URL_API_V2)
            .checkCaptcha(mobile, captcha, event)
            .applySchedulers()
            .subscribe(observer)
    }

    /**
     * 地区选择
     */
    override fun getAreaList(observer: Observer<BaseResponse<BasePageBean<AreaBean>>>) {
        api(URLConfig.URL_API_V2)
            .getAreaList()
            .applySchedulers()
            .subscribe(observer)
    }

    /**
     * 更新个人信息
     */
    override fun updateProfile(
            avatar: File?,
            nickName: String,
            sex:Int,
            birthday: String,
            personalSign:String,
            age:Int,
            extra: PersonalExtraBean,
            observer: Observer<BaseResponse<User>>
    ) {
        // concatMap waits for the upload response before fetching user info; that response reaches
        // buildUserInfoUpdate but is not emitted, so the observer sees the user-info result
        // instead.
        defaultApi.updateUserInfo(avatar.toBody(),
            nickName, sex, birthday, personalSign, age,
            extra.area.toString(),
            extra.constellation.toString())
            .concatMap { buildUserInfoUpdate(avatar, nickName, sex, it) }
            .applySchedulers()
            .subscribe(observer)
    }

    //获取帮助列表
    override fun getHelpInfo(observer: Observer<BaseResponse<HelpBean>>) {
        api(URLConfig.URL_API_V2)
            .getHelpList()
            .applySchedulers()
            .subscribe(observer)
    }
    //上传反馈内容
    override fun postFeedback(content:String,contact:String,imgPath:File?,observer: Observer<BaseResponse<Void>>) {
        // The App singleton serves as the Context for reading version name and channel.
        val context = App.getInstance()
        // Feedback goes through a separate FeedbackApi on the V2 URL; the safe call sends a null
        // userId when no user is current, and imgPath may be null.
        createApi(URLConfig.URL_API_V2, FeedbackApi::class.java)
            .postFeedBack(
                AppInfoUtils.getVersionName(context),
                AppInfoUtils.getChannel(context),
                Build.MODEL,
                Build.VERSION.RELEASE,
                User.getCurrent()?.userId,
                content, contact, imgPath.toBody())
            .applySchedulers()
            .subscribe(observer)
    }

    /**
     * Same chain shape as loginByMobile, but it goes through the Key-suffixed helpers, which
     * repeat the store, refresh and invite steps.
     */
    override fun oneKeyLogin(token: String, observer: Observer<BaseResponse<User>>) {
        //用户手机号一键登录
        defaultApi
            .oneKeyLogin(token)
            .applySchedulers()
            .doOnNext {
                ignoreKeyLoginResponse(it)
            }
            // 保留登录返回的数据
            .flatMap { refreshUserAfterKeyLogin(it) }
            .flatMap { postInviteCodeAfterLoginKey(it) }
            // 更新数据结束后返回 登录返回的数据
            .applySchedulers()
            .subscribe(observer)
    }

    override fun logout(observer: Observer<BaseResponse<Void>>) {
        defaultApi
            .logout()
            .applySchedulers()
            .subscribe(observer)
    }

    override fun getUserInfo(userId: String, observer: Observer<BaseResponse<User>>) {
        defaultApi
            .userInfo
            .applySchedulers()
            .subscribe(observer)
    }

    override fun sendVerifyCode(mobile: String, event: String, observer: Observer<BaseResponse<Void>>) {
        defaultApi.sendVCode(mobile, event)
            .applySchedulers()
            .subscribe(observer)
    }

    /**
     * Avatar and cover go out as multipart parts named "avatar" and "cover"; either may be null.
     */
    override fun register(
        avatar: File?, cover: File?, nickName: String, sex: Int, birthday: String,
        personalSign: String, extra: PersonalExtraBean, observer: Observer<BaseResponse<User>>
    ) {
        defaultApi.updateUserInfoWithCover(
            avatar.toPart("avatar"), cover.toPart("cover"), nickName, sex, birthday, personalSign,
            extra.area.toString(),
            extra.constellation.toString(),)
            .concatMap { buildUserInfoUpdateWithCover(avatar, nickName, sex, it) }
            .applySchedulers()
            .subscribe(observer)
    }
//登录
    override fun loginByMobile(
        mobile: String,
        captcha: String,
        event: String,
        observer: Observer<BaseResponse<User>>
    ){
        // Same follow-up chain as oneKeyLogin: store the user, refresh, then post channel and
        // invite data. The observer gets the loginByMobile response, not the result of a later
        // request.
        defaultApi.loginByMobile(mobile, captcha, event)
            .applySchedulers()
            .doOnNext { ignoreLoginResponse(it) }

            .flatMap { refreshUserAfterLogin(it) }

            .flatMap { postInviteCodeAfterLogin(it) }
            // back on the main thread after the follow-ups
            .applySchedulers()
            .subscribe(observer)
    }
//获取会员
    override fun getLevelInfo(observer: Observer<BaseResponse<LevelBean>>) {
        api(URLConfig.URL_API_V2)
            .memberLevel
            .applySchedulers()
            .subscribe(observer)
    }
//更改手机号
    override fun changeMobile(
        mobile: String,
        captcha: String,
        oldMobile: String,
        oldCaptcha: String,
        event: String,
        observer: Observer<BaseResponse<Void>>

    ) {
        api(URLConfig.URL_API_V2)
            .changeMobile(mobile, captcha, oldMobile, oldCaptcha,event)
            .applySchedulers()
            .subscribe(observer)
    }

//检查更新
override fun checkUpdate(observer: Observer<BaseResponse<UpdateBean>>) {
    // Uses its own UpdateApi on URL_UPDATE and sends the constant 2 together with the installed
    // version name.
    createApi(URLConfig.URL_UPDATE, UpdateApi::class.java)
        .checkUpdate(2, AppInfoUtils.getVersionName(App.getInstance()))
        .applySchedulers()
        .subscribe(observer)
}

    private fun ignoreLoginResponse(it: BaseResponse<User>) {
    }

    /**
     * The login user goes into GlobalStore before getFreeAdTime runs. Its result is only
     * read for the free-ad timestamp, and the login response is passed on.
     */
    private fun refreshUserAfterLogin(it: BaseResponse<User>): ObservableSource<BaseResponse<User>> {
        // 用户信息保存到data
        GlobalStore.getInstance().put(User::class.java, it.data)
        return api(URLConfig.URL_API_V2)
            .getFreeAdTime()
            .map { res ->
                saveFreeAdTimestamp(it, res)
            }
    }

    /**
     * Overwrites "free_ad_second_timestamp" on every login with res.data.second(), then returns
     * the login response so the map still emits BaseResponse<User>.
     */
    private fun saveFreeAdTimestamp(
        it: BaseResponse<User>,
        res: BaseResponse<FreeAdTime>
    ): BaseResponse<User> {
        MMKV.defaultMMKV()
            .encode("free_ad_second_timestamp", res.data.second())
        return it
    }

    /**
     * Reads the channel and the invite code stored under "install_invite_code"; decodeString
     * returns null when that key was never written, and the null is passed on unchanged.
     */
    private fun postInviteCodeAfterLogin(it: BaseResponse<User>): ObservableSource<BaseResponse<User>> {

        val channel = AppInfoUtils.getChannel(App.getInstance())
        val code = MMKV.defaultMMKV().decodeString("install_invite_code")

        // The same channel and code are sent in plain form and again inside this object, which is
        // encrypted with the key returned by Native.gpk().
        val p = PopularizePostInfo().apply {
            setChannel(channel)
            setCode(code)

        }

        // 上报渠道、邀请码与设备信息
        return api(URLConfig.URL_API_V2).postInfo(
            channel,
            code,
            EncryptUtils.encrypt(p, Native.gpk()),
            "Android ${Build.VERSION.RELEASE}",
            Build.MODEL,
            InfoManager.getInstance().current?.value
        ).map { res ->
            keepResponse(it, res)
        }
    }

    /**
     * Drops the postInfo result so that whatever that request returns, downstream only ever sees
     * the login response.
     */
    private fun keepResponse(
        it: BaseResponse<User>,
        res: BaseResponse<*>
    ): BaseResponse<User> {

        return it
    }

    private fun ignoreKeyLoginResponse(it: BaseResponse<User>) {
    }

    /**
     * Key-login copy of refreshUserAfterLogin: it stores it.data in GlobalStore, then maps the
     * getFreeAdTime result back to the login response.
     */
    private fun refreshUserAfterKeyLogin(it: BaseResponse<User>): ObservableSource<BaseResponse<User>> {
        // 用户信息保存到data
        GlobalStore.getInstance().put(User::class.java, it.data)
        return api(URLConfig.URL_API_V2)
            .getFreeAdTime()
            .map { res ->
                saveFreeAdTimestampKey(it, res)
            }
    }

    private fun saveFreeAdTimestampKey(
        it: BaseResponse<User>,
        res: BaseResponse<FreeAdTime>
    ): BaseResponse<User> {
        // Writes the same MMKV key as saveFreeAdTimestamp, so either login path leaves one shared
        // timestamp.
        MMKV.defaultMMKV()
            .encode("free_ad_second_timestamp", res.data.second())
        return it
    }

    /**
     * Key-login copy of postInviteCodeAfterLogin, with the same channel, invite code, encrypted
     * payload and device fields.
     */
    private fun postInviteCodeAfterLoginKey(it: BaseResponse<User>): ObservableSource<BaseResponse<User>> {

        val channel = AppInfoUtils.getChannel(App.getInstance())
        val code = MMKV.defaultMMKV().decodeString("install_invite_code")

        val p = PopularizePostInfo().apply {
            setChannel(channel)
            setCode(code)

        }

        // 上报渠道、邀请码与设备信息
        return api(URLConfig.URL_API_V2).postInfo(
            channel,
            code,
            EncryptUtils.encrypt(p, Native.gpk()),
            "Android ${Build.VERSION.RELEASE}",
            Build.MODEL,
            InfoManager.getInstance().current?.value
        ).map { res ->
            keepResponseKey(it, res)
        }
    }
    /**
     * Returns the login response unchanged, discarding whatever postInfo returned.
     */
    private fun keepResponseKey(
        it: BaseResponse<User>,
        res: BaseResponse<*>
    ): BaseResponse<User> {

        return it
    }

    /**
     * Patches User.getCurrent() with the submitted avatar, nickname and sex, then hands the
     * userInfo request and that patched copy to RxUtils.withFallback; the cover file is not
     * written into the local user.
     */
    private fun buildUserInfoUpdateWithCover(avatar: File?, nickName: String, sex:Int,  res: BaseResponse<User>): ObservableSource<BaseResponse<User>> {

        val userInfo = defaultApi.userInfo
        val user = User.getCurrent().apply {
            avatar?.also {
                varHeadIco = "file://${it.absoluteFile}"
            }
            varNickname = nickName
            varSex = sex
        }
        return RxUtils.withFallback(userInfo, BaseResponse.success(user))
    }

    /**
     * Same patching as buildUserInfoUpdateWithCover, used by updateProfile, which uploads no
     * cover.
     */
    private fun buildUserInfoUpdate(avatar: File?, nickName: String, sex:Int, res: BaseResponse<User>): ObservableSource<BaseResponse<User>> {

        val userInfo = defaultApi.userInfo
        val user = User.getCurrent().apply {
            avatar?.also {
                varHeadIco = "file://${it.absoluteFile}"
            }
            varNickname = nickName
            varSex = sex
        }
        return RxUtils.withFallback(userInfo, BaseResponse.success(user))
    }

}
