/*
 * Parsed from getSettings. Every kind defaults to 2, so a kind the answer leaves out reads as on.
 */
package com.lanlatra.video.modules.user.bean

/** 1 = off, anything else = on */
class MessageSettingBean {
    var like: Int = 2
    var comment: Int = 2
    var follow: Int = 2
    var fans: Int = 2
    var danmu: Int = 2
}
