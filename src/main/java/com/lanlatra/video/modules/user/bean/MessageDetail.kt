/*
 * The answer of getMessageDetail; video stays null when the answer has none.
 */
package com.lanlatra.video.modules.user.bean

class MessageDetail {
    var id: Int = 0
    var title: String? = null
    var content: String? = null
    /** seconds */
    var time: Int = 0
    var video: MessageVideo? = null
}
