/*
 * Keeps the paging state of one review's expanded replies and works out from it which rows the
 * list shows. Until a page fills replies, shownReplies falls back to the review's preview replies.
 * hasMore and itemCount are computed from whatever is shown, so both change as pages arrive.
 */
package com.lanlatra.video.modules.player.bean2

import androidx.recyclerview.widget.RecyclerView

/**
 * The expanded replies of one review: the pages loaded so far and where its rows sit in the list.
 * Before any page is loaded the review's preview replies are shown.
 */
class CommentReplyMore(val comment: Comment) {
    /**
     * Holds the replies loaded so far across pages. A null or empty list counts as nothing loaded,
     * so shownReplies shows the review's preview replies instead.
     */
    var replies: MutableList<CommentReply>? = null
    var replyListCache: MutableList<CommentReply>? = null
    /** The next page to request. */
    var page = 1
    /**
     * Once this is true, hasMore stays false whatever replyCount says. Example: replyCount 12 with
     * 10 replies shown gives hasMore true and itemCount 11; after this is set, itemCount is 10.
     */
    var isLoadEnd = false
    var loading = false
    var expanded = false
    /** Adapter position of the first reply row, set by the adapter when it lays out the rows. */
    var firstReplyPosition = RecyclerView.NO_POSITION

    /** The replies shown under the review. */
    val shownReplies: List<CommentReply>
        get() = replies?.takeIf { it.isNotEmpty() } ?: comment.replies ?: emptyList()

    /** True while more replies than those shown remain on the server. */
    val hasMore: Boolean
        get() = !isLoadEnd && comment.replyCount > shownReplies.size

    /** Rows the review's replies occupy: one per shown reply plus the "more" row. */
    val itemCount: Int
        get() = shownReplies.size + if (hasMore) 1 else 0
}
