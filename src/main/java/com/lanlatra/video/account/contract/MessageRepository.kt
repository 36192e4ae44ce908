package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.AppConfig
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.user.api.MessageService
import com.lanlatra.video.modules.user.bean.Message
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules.user.bean.MessageDetail
import com.lanlatra.video.modules.user.bean.MessageSettingBean

import core.data.remote.base.repository.BaseRepository

import io.reactivex.rxjava3.core.Observer

/**
 * Every call wraps the service request in bindLifecycle before subscribing l. markRead is the one
 * call that can skip this.
 */
class MessageRepository : BaseRepository<MessageService>(), MessageApi {
    override fun getMessages(type: Int, page: Int, l: Observer<BaseResponse<BasePageBean<Message>>>) {
        bindLifecycle(service.getMessages(type, page)).b(l)
    }

    override fun updateMessageState(type: Int, state: Int, l: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.updateMessageState(type, state)).b(l)
    }

    override fun getMessageCount(l: Observer<BaseResponse<MessageCountType>>) {
        bindLifecycle(service.getMessageCount()).b(l)
    }

    override fun deleteByIds(ids: String, l: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.deleteByIds(ids)).b(l)
    }

    override fun deleteById(id: Int, l: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.deleteById(id)).b(l)
    }

    override fun updateTypeStatus(type: Int, ids: String, l: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.updateTypeStatus(type, ids)).b(l)
    }

    /**
     * When bindLifecycle is false, the service observable is subscribed as is, without the
     * lifecycle binding every other call here gets.
     */
    override fun markRead(ids: String, bindLifecycle: Boolean, l: Observer<BaseResponse<Void>>) {
        service.markRead(ids).run {
            // The qualified call targets the repository method, not the Boolean parameter of the
            // same name. Inside run, this is the observable.
            if (bindLifecycle) this@MessageRepository.bindLifecycle(this) else this
        }.b(l)
    }

    override fun getMessageDetail(id: Int, l: Observer<BaseResponse<MessageDetail>>) {
        bindLifecycle(service.getMessageDetail(id)).b(l)
    }

    override fun getMessageCenter(
        type: Int,
        page: Int,
        pageSize: Int,
        l: Observer<BaseResponse<BasePageBean<MessageCenterBean>>>
    ) {
        bindLifecycle(service.getMessageCenter(type, page, pageSize)).b(l)
    }

    override fun getSettings(l: Observer<BaseResponse<MessageSettingBean>>) {
        bindLifecycle(service.getSettings()).b(l)
    }

    override fun updateSettings(
        msgType: Int,
        receive: Int,
        notify: Int,
        sound: Int,
        vibrate: Int,
        l: Observer<BaseResponse<Void>>
    ) {
        bindLifecycle(service.updateSettings(msgType, receive, notify, sound, vibrate)).b(l)
    }

    /**
     * service is an instance of this interface.
     */
    override fun getServiceClass() = MessageService::class.java

    /**
     * The app-wide key from AppConfig is used, not one per repository.
     */
    override fun getCacheKey(): String {
        return AppConfig.getCacheKey()
    }


}
