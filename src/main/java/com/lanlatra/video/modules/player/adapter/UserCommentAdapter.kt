/*
 * Binds one row per UserComment with the video's cover, name, score and review text, plus a like
 * button through bindLike. It keeps the base class's row count, so data positions and row
 * positions are the same.
 */
package com.lanlatra.video.modules.player.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.util.loadImage
import com.lanlatra.video.modules.player.bean2.UserComment
import com.lanlatra.video.modules_player.R

/**
 * A member's reviews, each with its video. The like listener gets the review before it flips.
 */
class UserCommentAdapter : LoadMoreListAdapter<UserComment>() {

    private class Holder(view: View) : RecyclerView.ViewHolder(view)

    private var onLikeClick: ((UserComment) -> Unit)? = null

    fun setOnLikeClickListener(listener: (UserComment) -> Unit) {
        onLikeClick = listener
    }

    override fun onCreateRowHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(inflate(parent, R.layout.item_user_comment))

    override fun onBindRow(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.iv_cover).loadImage(item.cover)
        view.findViewById<TextView>(R.id.tv_vod_name).text = item.vodName
        view.findViewById<TextView>(R.id.tv_score).text = "★ ${item.score}"
        view.findViewById<TextView>(R.id.tv_content).text = item.content
        bindLike(holder, item.isLiked, item.likeCount) {
            // The listener sees the review before the flip, and bindLike then redraws the row: an
            // unliked review with 3 likes is reported unliked, then shows 4.
            onLikeClick?.invoke(item)
            item.likeCount += if (item.isLiked) -1 else 1
            item.isLiked = !item.isLiked
        }
    }
}
