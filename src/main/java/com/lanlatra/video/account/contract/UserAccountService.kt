package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.user.bean.AreaBean
import com.lanlatra.video.modules.user.bean.HelpBean
import com.lanlatra.video.modules.user.bean.LevelBean
import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import com.lanlatra.video.modules.user.bean.UpdateBean
import io.reactivex.rxjava3.core.Observer
import java.io.File

/**
 * 用户账户服务接口
 */
interface UserAccountService {

    /**
     * iconFile and bannerFile may be null: only a newly picked image is sent.
     */
    fun register(
        iconFile: File?,
        bannerFile: File?,
        nickname: String,
        gender: Int,
        birthday: String,
        signature: String,
        extra: PersonalExtraBean,
        callback: Observer<BaseResponse<User>>
    )

    /**
     * Checks the code sent to mobile for event.
     */
    fun checkCaptcha(
        mobile: String,
        captcha: String,
        event: String,
        callback: Observer<BaseResponse<Void>>
    )

    fun updateProfile(
        iconFile: File?,
        nickname: String,
        gender: Int,
        birthday: String,
        signature: String,
        areaId: Int,
        extra: PersonalExtraBean,
        callback: Observer<BaseResponse<User>>
    )

    fun postFeedback(
        content: String,
        contact: String,
        imgPath: File?,
        callback: Observer<BaseResponse<Void>>
    )

    fun getHelpInfo(callback: Observer<BaseResponse<HelpBean>>)

    fun getLevelInfo(callback: Observer<BaseResponse<LevelBean>>)

    fun oneKeyLogin(
        token: String,
        callback: Observer<BaseResponse<User>>
    )

    fun loginByMobile(
        mobile: String,
        captcha: String,
        event: String,
        callback: Observer<BaseResponse<User>>
    )

    fun logout(callback: Observer<BaseResponse<Void>>)

    fun getAreaList(callback: Observer<BaseResponse<BasePageBean<AreaBean>>>)

    fun checkUpdate(callback: Observer<BaseResponse<UpdateBean>>)

    /**
     * Takes the user's id and returns the User, the same result type as oneKeyLogin and
     * loginByMobile.
     */
    fun getUserInfo(
        userId: String,
        callback: Observer<BaseResponse<User>>
    )

    /**
     * Moves the account from oldMobile to mobile; each number comes with its own code.
     */
    fun changeMobile(
        mobile: String,
        captcha: String,
        oldMobile: String,
        oldCaptcha: String,
        event: String,
        callback: Observer<BaseResponse<Void>>
    )

    /**
     * Both arguments are plain strings.
     */
    fun sendVerifyCode(
        mobile: String,
        event: String,
        callback: Observer<BaseResponse<Void>>
    )
}
