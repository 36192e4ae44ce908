/*
 * A plain holder for one interaction row, filled by parsing. Every Int defaults to 0 and every
 * String to null until set.
 */
package com.lanlatra.video.modules.user.bean

/** One interaction of a member: type 1 comment, 2 reply, 3 other record. */
class InteractionListBean {
    var id: Int = 0
    var type: Int = 0
    var commentId: Int = 0
    var replyId: Int = 0
    var videoId: Int = 0
    var parentId: Int = 0
    var content: String? = null
    var videoTitle: String? = null
    var time: Int = 0
    var likeCount: Int = 0
    var isLike: Int = 0
}
