/*
 * One notification row from a getMessages page; unset fields stay 0 or null.
 */
package com.lanlatra.video.modules.user.bean

class Message {
    var id: Int = 0
    var type: Int = 0
    var title: String? = null
    var content: String? = null
    var time: Int = 0
    var isRead: Int = 0
}
