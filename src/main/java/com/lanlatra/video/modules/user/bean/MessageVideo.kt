/*
 * The video inside MessageDetail; VideoClickAction opens the player with its id. Ints default to 0
 * and text to null.
 */
package com.lanlatra.video.modules.user.bean

/** The video a message points at. */
class MessageVideo {
    var id: Int = 0
    var cover: String? = null
    var title: String? = null
    var actor: String? = null
    var score: Float = 0f
    /** comma separated */
    var tags: String? = null
    var episode: Int = 0
    var totalEpisode: Int = 0
}
