/*
 * One liked video as parsed: id, title, cover and score, each 0 or null when unset.
 */
package com.lanlatra.video.modules.user.bean

class LikeVideoBean {
    var id: Int = 0
    var title: String? = null
    var cover: String? = null
    var score: Float = 0f
}
