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
     * newPassword and confirmPassword are passed separately, together with code.
     */
    fun changePassword(
        newPassword: String,
        confirmPassword: String,
        code: String,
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

    fun uploadAvatar(
        title: String,
        filePath: String,
        imageFile: File?,
        callback: Observer<BaseResponse<Void>>
    )

    fun getHelpInfo(callback: Observer<BaseResponse<HelpBean>>)

    fun getLevelInfo(callback: Observer<BaseResponse<LevelBean>>)

    fun loginByPhone(
        phone: String,
        callback: Observer<BaseResponse<User>>
    )

    fun bindAccount(
        tel: String,
        code: String,
        confirmPassword: String,
        callback: Observer<BaseResponse<User>>
    )

    fun logout(callback: Observer<BaseResponse<Void>>)

    fun getAreaList(callback: Observer<BaseResponse<BasePageBean<AreaBean>>>)

    fun checkUpdate(callback: Observer<BaseResponse<UpdateBean>>)

    /**
     * Takes a single code string and returns a User, the same result type as loginByPhone and
     * bindAccount.
     */
    fun loginByToken(
        code: String,
        callback: Observer<BaseResponse<User>>
    )

    /**
     * imageFile is a String here, unlike the File taken by register and updateProfile, so a File
     * has to be converted before this call.
     */
    fun updateUserInfo(
        imageFile: String,
        mobile: String,
        code: String,
        filePath: String,
        areaCode: String,
        callback: Observer<BaseResponse<Void>>
    )

    /**
     * Both arguments are plain strings.
     */
    fun sendVerifyCode(
        flag: String,
        state: String,
        callback: Observer<BaseResponse<Void>>
    )
}
