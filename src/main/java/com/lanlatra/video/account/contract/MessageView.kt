/*
 * Lists the callbacks a message screen implements. Unlike MedalListView, none of them has a
 * default body, so every implementer must supply all of them.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.video.modules.user.bean.Message

interface MessageView {
    /**
     * Because isRead defaults to true, messageRead(list) alone reports the messages as read.
     */
    fun messageRead(list: List<Message>, isRead: Boolean = true)

    fun showMessageCount(count: Int)

    fun showSettingState(type: Int, state: Int)//设置状态变更

    fun showDeleted(ids: List<Int>)

    fun loadMessageCenter(type: Int, page: Int, pageSize: Int)

    fun showUnreadList(page: Int, list: List<Int>)

    fun showEmpty()

    fun followMember(memberId: Int, followType: Int)

    fun loadMessageDetail(id: Int)

    fun loadSettings()

    fun updateSettings(
        like: Int,
        comment: Int,
        follow: Int,
        fans: Int,
        danmu: Int
    )

    fun showMessageDetail(message: Message)
}
