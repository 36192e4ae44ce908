/*
 * The callback set MessagePresenter writes answers into. Every method has an empty default, so a
 * screen overrides only the ones it uses, as MessageListFragment does with onMessageCenter.
 */
package com.lanlatra.video.feature.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules.user.bean.MessageDetail
import com.lanlatra.video.modules.user.bean.MessageSettingBean

/**
 * The message screens' callbacks from MessagePresenter; errors come through onError(Throwable?,
 * Any?). Every callback has an empty default body.
 */
interface MessageResultView : HostProvider {
    fun onMessageCenter(messageCenterBeanList: BasePageBean<MessageCenterBean>) {}

    /**
     * From followMember, index carries the member id and value the follow type.
     */
    fun onUpdateResult(index: Int, value: Int, success: Boolean) {}

    fun onDetailLoaded(detail: MessageDetail) {}

    fun onSettingLoaded(messageSettingBean: MessageSettingBean) {}

    fun onSettingsUpdated(likeType: Int, commentType: Int, followType: Int, fansType: Int, danmuType: Int, success: Boolean) {}
}
