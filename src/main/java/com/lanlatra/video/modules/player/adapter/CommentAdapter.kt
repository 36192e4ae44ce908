/*
 * Turns the list of reviews into flat rows of three types and binds each one. rows() expands every
 * Comment into its review row, the reply rows its CommentReplyMore currently shows, and a
 * load-more row when more exist. The result is cached until the data or the replies change.
 * Binding wires likes, deletes, reply input, reply taps and load-more taps to listeners set from
 * outside, and changes like counts locally before the row is redrawn.
 */
package com.lanlatra.video.modules.player.adapter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.formatTime
import com.lanlatra.basic.util.loadImage
import com.lanlatra.video.modules.player.activity.VideoCommentProfileActivity
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.bean2.CommentReply
import com.lanlatra.video.modules.player.bean2.CommentReplyMore
import com.lanlatra.video.modules_player.R

/**
 * Reviews, each followed by its replies (the preview, or the pages expanded so far) and a "more
 * replies" row. onLike gets the state before the tap; the row then flips itself. The author opens
 * the reviewer's page for request 102 from host (an Activity or a Fragment).
 */
class CommentAdapter(
    private val onLike: (Comment?, CommentReply?) -> Unit,
    private val host: LifecycleOwner
) : LoadMoreListAdapter<Comment>() {

    /**
     * One flattened row: the review it belongs to and, for reply rows only, the reply itself.
     */
    private class Row(val type: Int, val comment: Comment, val reply: CommentReply?)

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Cached flattening of data; null means it is rebuilt on the next access.
     */
    private var rows: List<Row>? = null
    /**
     * Only chooses the label of load-more rows; rows already drawn keep their text until they are
     * rebound.
     */
    private var sortByHot = true
    private var onReplySubmit: ((Int, Int, String?, Boolean) -> Unit)? = null
    private var onDelete: ((Comment, CommentReply?) -> Unit)? = null
    private var onLoadMoreReply: ((CommentReplyMore) -> Unit)? = null
    private var onReplyClick: ((Comment, CommentReply?) -> Unit)? = null

    fun setRepliesChanged(changed: Boolean) {
        // Only drops the cache; the caller still has to notify the adapter for the list to redraw.
        if (changed) rows = null
    }

    fun setSortByHot(sortByHot: Boolean) {
        this.sortByHot = sortByHot
    }

    fun setOnReplySubmitListener(listener: (commentId: Int, replyId: Int, content: String?, isRootCommentReply: Boolean) -> Unit) {
        onReplySubmit = listener
    }

    fun setOnDeleteListener(listener: (Comment, CommentReply?) -> Unit) {
        onDelete = listener
    }

    fun setOnLoadMoreReplyListener(listener: (CommentReplyMore) -> Unit) {
        onLoadMoreReply = listener
    }

    fun setOnReplyClickListener(listener: (Comment, CommentReply?) -> Unit) {
        onReplyClick = listener
    }

    override fun onDataChanged() {
        // The base class calls this whenever its data is replaced, appended or cleared, so the
        // rows are rebuilt from the new list.
        rows = null
    }

    private fun rows(): List<Row> = rows ?: ArrayList<Row>().also { list ->
        data.forEach { comment ->
            list.add(Row(COMMENT, comment, null))
            val more = comment.replyMore
            // Records the position of this review's first reply row, which is also its adapter
            // position because the footer comes after all rows. For a review A with two shown
            // replies and more to load, then a review B with none, the rows are A, reply, reply,
            // more, B. A's firstReplyPosition is 1 and B's is 5.
            more.firstReplyPosition = list.size
            more.shownReplies.forEach { list.add(Row(REPLY, comment, it)) }
            if (more.hasMore) list.add(Row(MORE, comment, null))
        }
        rows = list
    }

    override fun getRowCount() = rows().size

    override fun getRowViewType(position: Int) = rows()[position].type

    override fun onCreateRowHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = Holder(
        inflate(parent, when (viewType) {
            COMMENT -> R.layout.item_video_comment
            REPLY -> R.layout.item_video_comment_reply
            else -> R.layout.item_video_comment_reply_more
        })
    )

    override fun onBindRow(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows()[position]
        val view = holder.itemView
        val comment = row.comment
        val reply = row.reply
        // Every listener is set again on each bind, so a recycled view never keeps the previous
        // row's callbacks.
        when (row.type) {
            COMMENT -> {
                view.findViewById<ImageView>(R.id.iv_avatar).apply {
                    loadImage(comment.avatar) {
                        placeholder(R.drawable.ic_default_head_img)
                        circleCrop()
                    }
                    setOnClickListener { openProfile(comment) }
                }
                view.findViewById<TextView>(R.id.tv_nickname).apply {
                    text = comment.nickname
                    setOnClickListener { openProfile(comment) }
                }
                view.findViewById<TextView>(R.id.tv_score).text = "★ ${comment.score}"
                // createTime is in seconds, so it is multiplied by 1000 to give milliseconds.
                view.findViewById<TextView>(R.id.tv_time).text = formatTime(comment.createTime * 1000, "yyyy-MM-dd")
                view.findViewById<TextView>(R.id.tv_content).text = comment.content
                bindLike(holder, comment.isLiked, comment.likeCount) {
                    // onLike is called before the flip, so it sees the state the user tapped: a
                    // liked review with 10 likes reports liked, then shows unliked with 9.
                    onLike(comment, null)
                    comment.likeCount += if (comment.isLiked) -1 else 1
                    comment.isLiked = !comment.isLiked
                }
                view.findViewById<TextView>(R.id.tv_reply).apply {
                    text = "回复 ${comment.replyCount}"
                    setOnClickListener { onReplyClick?.invoke(comment, null) }
                }
                bindDelete(view, comment.memberId) { onDelete?.invoke(comment, null) }
                val replyBox = view.findViewById<EditText>(R.id.et_reply)
                replyBox.visibility = if (onReplySubmit != null) View.VISIBLE else View.GONE
                replyBox.setOnEditorActionListener { v, actionId, _ ->
                    val content = v.text.toString()
                    // Returning false leaves other actions to the keyboard; blank text submits
                    // nothing and leaves the box as it is.
                    if (actionId != EditorInfo.IME_ACTION_SEND || content.isBlank()) return@setOnEditorActionListener false
                    v.text = ""
                    // Sends the review id with replyId 0 and isRootCommentReply true; reply rows
                    // bind no input box, so only review rows submit this way.
                    onReplySubmit?.invoke(comment.id, 0, content, true)
                    true
                }
            }
            REPLY -> {
                // rows() builds REPLY rows only with a non-null reply, so this assertion holds.
                reply!!
                // With a reply target the line reads "nick 回复 target：content"; without one it
                // reads "nick：content".
                val target = reply.replyNickname?.let { " 回复 $it" } ?: ""
                view.findViewById<TextView>(R.id.tv_content).text = "${reply.nickname}$target：${reply.content}"
                bindLike(holder, reply.isLiked, reply.likeCount) {
                    onLike(null, reply)
                    reply.likeCount += if (reply.isLiked) -1 else 1
                    reply.isLiked = !reply.isLiked
                }
                bindDelete(view, reply.memberId) { onDelete?.invoke(comment, reply) }
                view.setOnClickListener { onReplyClick?.invoke(comment, reply) }
            }
            else -> {
                val more = comment.replyMore
                (view as TextView).text = when {
                    more.loading -> "加载中…"
                    sortByHot -> "展开更多热门回复"
                    else -> "展开更多回复"
                }
                view.setOnClickListener {
                    // Taps are ignored while loading, so the same page is not requested twice.
                    // After the listener runs, the row is redrawn to show whatever loading state
                    // it set.
                    if (!more.loading) {
                        onLoadMoreReply?.invoke(more)
                        notifyItemChanged(holder.bindingAdapterPosition)
                    }
                }
            }
        }
    }

    private fun bindDelete(view: View, memberId: Int, delete: () -> Unit) {
        view.findViewById<View>(R.id.tv_delete).apply {
            // Shown only on the logged-in user's own reviews and replies.
            visibility = if (User.isLogin() && User.getCurrent()?.id == memberId) View.VISIBLE else View.GONE
            setOnClickListener { delete() }
        }
    }

    private fun openProfile(comment: Comment) {
        val intent = { context: android.content.Context ->
            Intent(context, VideoCommentProfileActivity::class.java)
                .putExtra("user_id", comment.memberId)
                .putExtra("comment_id", comment.id)
        }
        // The result comes back to whichever host started the activity, under request code 102. A
        // host that is neither a Fragment nor an Activity opens nothing.
        when (host) {
            is Fragment -> host.startActivityForResult(intent(host.requireContext()), 102)
            is Activity -> host.startActivityForResult(intent(host), 102)
        }
    }

    companion object {
        private const val COMMENT = 0
        private const val REPLY = 1
        private const val MORE = 2
    }
}

/**
 * The row's like button (tv_like): its state and count; a tap runs toggle, then the row redraws.
 */
internal fun RecyclerView.Adapter<*>.bindLike(holder: RecyclerView.ViewHolder, liked: Boolean, count: Int, toggle: () -> Unit) {
    // This is an extension on RecyclerView.Adapter so the click can call notifyItemChanged. toggle
    // runs first, so the redraw shows the state it left.
    holder.itemView.findViewById<TextView>(R.id.tv_like).apply {
        isSelected = liked
        text = "赞 $count"
        setOnClickListener {
            toggle()
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
