/*
 * Declares the message requests that MessageRepository carries out. Each one takes its inputs plus
 * an RxJava Observer typed to the BaseResponse it will receive, so callers handle success and
 * failure in that observer.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.user.bean.Message
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules.user.bean.MessageDetail
import com.lanlatra.video.modules.user.bean.MessageSettingBean

import io.reactivex.rxjava3.core.Observer

/**
 * Every call hands its result to the observer instead of returning it.
 */
interface MessageApi {
    fun getMessages(type: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<Message>>>)

    fun updateMessageState(type: Int, state: Int, observer: Observer<BaseResponse<Void>>)

    fun getMessageCount(observer: Observer<BaseResponse<MessageCountType>>)//获取消息总数

    /**
     * Takes the ids as a single String, unlike deleteById; MessageRepository passes the string
     * unchanged to the service.
     */
    fun deleteByIds(ids: String, observer: Observer<BaseResponse<Void>>)

    fun deleteById(id: Int, observer: Observer<BaseResponse<Void>>)
    fun updateTypeStatus(type: Int, ids: String, observer: Observer<BaseResponse<Void>>)
    /**
     * bindLifecycle decides whether the request goes through the repository's lifecycle binding;
     * when false, MessageRepository subscribes the raw request.
     */
    fun markRead(ids: String, bindLifecycle: Boolean, observer: Observer<BaseResponse<Void>>)

    fun getMessageDetail(id: Int, observer: Observer<BaseResponse<MessageDetail>>)
    fun getMessageCenter(type: Int, page: Int,pageSize:Int, observer: Observer<BaseResponse<BasePageBean<MessageCenterBean>>>)

    fun getSettings(observer: Observer<BaseResponse<MessageSettingBean>>)//获取配置MessageSettingBean
    /**
     * The five settings are all Int and share no names at the call site, so callers must keep the
     * order like, comment, follow, fans, danmu.
     */
    fun updateSettings(
        like: Int,
        comment: Int,
        follow: Int,
        fans: Int,
        danmu: Int,
        observer: Observer<BaseResponse<Void>>
    )//修改设置
}
