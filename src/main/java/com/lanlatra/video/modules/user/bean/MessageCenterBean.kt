/*
 * Filled from a page of MessageService.getMessageCenter. Unlike Message, it holds its time as a
 * Long.
 */
package com.lanlatra.video.modules.user.bean

/** A "new fan" row of the message centre: followType 1 = followed back, 0 = not. */
class MessageCenterBean {
    var id: Int = 0
    var memberId: Int = 0
    var nickname: String? = null
    var avatar: String? = null
    var content: String? = null
    var time: Long = 0
    var followType: Int = 0
}
