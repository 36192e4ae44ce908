/*
 * Binds interaction rows on top of LoadMoreListAdapter and leaves the requests to listeners set by
 * the screen. When send is tapped, reply text is read from the row's EditText and cleared right
 * after the listener runs. The like button updates the bean's count and state before its listener
 * is called, so the listener sees the new state.
 */
package com.lanlatra.video.feature.account.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.video.modules.player.adapter.LoadMoreListAdapter
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules_user.R

/**
 * The member's interactions (type 1 comment, 2 reply, 3 other). Each row sends a reply text, and
 * has delete and like; like flips the row at once.
 */
class InteractionAdapter : LoadMoreListAdapter<InteractionListBean>() {

    /**
     * Stays null until set, and a tap before then does nothing.
     */
    private var onReplySend: ((id: Int, parentId: Int, text: String?, type: Int) -> Unit)? = null
    private var onDeleteClick: ((InteractionListBean) -> Unit)? = null
    private var onLikeClick: ((InteractionListBean) -> Unit)? = null

    /** The rows need no member id: every row is the member's own. */
    fun setUserId(userId: Int) {
    }

    fun setOnReplySendListener(listener: (id: Int, parentId: Int, text: String?, type: Int) -> Unit) {
        onReplySend = listener
    }

    fun setOnDeleteClickListener(listener: (InteractionListBean) -> Unit) {
        onDeleteClick = listener
    }

    fun setOnLikeClickListener(listener: (InteractionListBean) -> Unit) {
        onLikeClick = listener
    }

    /**
     * An id not in the list is ignored; on a match the whole list is refreshed, since the
     * following rows shift up.
     */
    fun removeItemById(id: Int) {
        val index = data.indexOfFirst { it.id == id }
        if (index < 0) return
        data.removeAt(index)
        notifyDataSetChanged()
    }

    override fun onCreateRowHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_interaction)) {}

    override fun onBindRow(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val item = data[position]
        view.findViewById<TextView>(R.id.tv_content).text = item.content
        view.findViewById<TextView>(R.id.tv_video_title).text = item.videoTitle
        val reply = view.findViewById<EditText>(R.id.et_reply)
        view.findViewById<View>(R.id.tv_send).setOnClickListener {
            // A type 2 row answers with its replyId, any other with its commentId; for example
            // type 2 with replyId 9 and commentId 3 sends 9.
            onReplySend?.invoke(if (item.type == 2) item.replyId else item.commentId, item.parentId, reply.text?.toString(), item.type)
            reply.setText("")
        }
        view.findViewById<View>(R.id.tv_delete).setOnClickListener { onDeleteClick?.invoke(item) }
        view.findViewById<TextView>(R.id.tv_like).apply {
            text = item.likeCount.toString()
            isSelected = item.isLike == 1
            setOnClickListener {
                // isLike is flipped as 0 or 1: from 0 with count 4, a tap gives count 5 and isLike
                // 1, and another tap gives 4 and 0.
                item.likeCount += if (item.isLike == 1) -1 else 1
                item.isLike = 1 - item.isLike
                // The bean is looked up again with indexOf instead of using the bound position,
                // which can be stale once rows move.
                notifyItemChanged(data.indexOf(item))
                onLikeClick?.invoke(item)
            }
        }
    }
}
