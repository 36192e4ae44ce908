package com.lanlatra.video.account.contract

import com.lanlatra.video.modules.user.bean.PersonalExtraBean
import java.io.File

/**
 * Every method returns Unit, so results can only come back to the caller by some other route.
 */
interface UserContract {
    //获取用户信息
    fun getUserInfo(userId: String)
    //发送验证码
    fun sendVerificationCode(mobile: String, event: String)
    //一键登录
    fun oneKeyLogin(token: String)
    //手机验证码登录
    fun loginByMobile(mobile: String, captcha: String, event: String)
     fun logoutByToken(userId: String)
    //注册用户信息保存
    fun updateUserInfoWithCover(
        avatar: File?,
        cover: File?,
        nickName: String,
        sex: Int,
        birthday: String,
        personalSign: String,
        extra: PersonalExtraBean)
    //用户信息保存
    fun updateUserInfo(avatar: File?, nickName: String, sex: Int, birthday: String, personalSign: String, age: Int, extra: PersonalExtraBean)
    /**
     * Parameter order is mobile, captcha, then oldMobile, oldCaptcha; implementations must keep
     * this order.
     */
    fun changeMobile(mobile: String, captcha: String, oldMobile: String, oldCaptcha: String, event: String)
    //获取会员
    fun getMemberLevel()
//    获取省份
    fun getAreaList()
    //获取反馈列表
    fun getHelpList()
    //反馈
    fun submitFeedback()
    //上传反馈内容
    fun submitFeedbackWithFile(content: String, contact: String, imgpath: File?)

    //登出
     fun logout()
//验证码校验
    fun checkCaptcha(mobile: String, captcha: String, event: String)

}
