package com.lanlatra.video.account.contract

import com.lanlatra.video.modules.user.bean.Message

interface MessageView {
    /**
     * isRead defaults to true, so a call without it reports the messages as read.
     */
    fun messageRead(list: List<Message>, isRead: Boolean = true)

    fun showMessageCount(count: Int)

    fun showSettingState(type: Int, state: Int)//设置状态变更

    fun showDeleted(ids: List<Int>)

    fun showMessageCenter(page: Int, type: Int, unReadCount: Int)

    fun showUnreadList(page: Int, list: List<Int>)

    fun showEmpty()

    fun showUpdateResult(type: Int, status: Int)

    fun showDeleteResult(id: Int)

    fun showSettingSaved()

    /**
     * Takes the same five values passed to updateSettings.
     */
    fun showSettingsUpdate(
        msgType: Int,
        receive: Int,
        notify: Int,
        sound: Int,
        vibrate: Int
    )

    fun showMessageDetail(message: Message)
}
