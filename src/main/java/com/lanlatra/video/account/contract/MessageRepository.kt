/*
 * Carries out MessageApi against the MessageService held by BaseRepository as service. Each method
 * builds the service request, wraps it in bindLifecycle and subscribes the caller's observer, so
 * results reach the caller only through that observer. getServiceClass names MessageService to the
 * base class, and getCacheKey supplies the app-wide key from AppConfig.
 */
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
 * Every call wraps the service request in bindLifecycle before subscribing observer. markRead is the one
 * call that can skip this.
 */
class MessageRepository : BaseRepository<MessageService>(), MessageApi {
    override fun getMessages(type: Int, page: Int, observer: Observer<BaseResponse<BasePageBean<Message>>>) {
        // Nothing is returned here; the page of messages arrives in observer.onNext, or the
        // failure in onError.
        bindLifecycle(service.getMessages(type, page)).subscribe(observer)
    }

    override fun updateMessageState(type: Int, state: Int, observer: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.updateMessageState(type, state)).subscribe(observer)
    }

    override fun getMessageCount(observer: Observer<BaseResponse<MessageCountType>>) {
        bindLifecycle(service.getMessageCount()).subscribe(observer)
    }

    override fun deleteByIds(ids: String, observer: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.deleteByIds(ids)).subscribe(observer)
    }

    override fun deleteById(id: Int, observer: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.deleteById(id)).subscribe(observer)
    }

    override fun updateTypeStatus(type: Int, ids: String, observer: Observer<BaseResponse<Void>>) {
        bindLifecycle(service.updateTypeStatus(type, ids)).subscribe(observer)
    }

    override fun markRead(ids: String, bindLifecycle: Boolean, observer: Observer<BaseResponse<Void>>) {
        service.markRead(ids).run {
            if (bindLifecycle) this@MessageRepository.bindLifecycle(this) else this
        }.subscribe(observer)
    }

    override fun getMessageDetail(id: Int, observer: Observer<BaseResponse<MessageDetail>>) {
        bindLifecycle(service.getMessageDetail(id)).subscribe(observer)
    }

    override fun getMessageCenter(
        type: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<BaseResponse<BasePageBean<MessageCenterBean>>>
    ) {
        // pageSize is passed straight through, so the caller sets how many entries each page
        // holds.
        bindLifecycle(service.getMessageCenter(type, page, pageSize)).subscribe(observer)
    }

    override fun getSettings(observer: Observer<BaseResponse<MessageSettingBean>>) {
        bindLifecycle(service.getSettings()).subscribe(observer)
    }

    override fun updateSettings(
        like: Int,
        comment: Int,
        follow: Int,
        fans: Int,
        danmu: Int,
        observer: Observer<BaseResponse<Void>>
    ) {
        // The arguments reach the service in the same order the interface declares them; swapping
        // two of them would change the wrong setting without any type error.
        bindLifecycle(service.updateSettings(like, comment, follow, fans, danmu)).subscribe(observer)
    }

    /**
     * Tells BaseRepository which service interface backs this repository.
     */
    override fun getServiceClass() = MessageService::class.java

    /**
     * Shares the single key from AppConfig instead of building a key for this repository.
     */
    override fun getCacheKey(): String {
        return AppConfig.getCacheKey()
    }


}
