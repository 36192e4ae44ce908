/*
 * Binds new-fan rows and leaves the follow request to a listener. The screen reports the new state
 * through updateFollowStatus, which redraws only that row.
 */
package com.lanlatra.video.feature.account.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.video.modules.player.adapter.LoadMoreListAdapter
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules_user.R

/** New-fan rows; the follow button asks for the opposite of the row's follow state. */
class MessageFansAdapter : LoadMoreListAdapter<MessageCenterBean>() {

    private var onFollowClick: ((position: Int, memberId: Int, followType: Int) -> Unit)? = null

    fun setOnFollowClickListener(listener: (position: Int, memberId: Int, followType: Int) -> Unit) {
        onFollowClick = listener
    }

    fun updateFollowStatus(position: Int, value: Int) {
        // getOrNull leaves data untouched for an out-of-range position.
        data.getOrNull(position)?.followType = value
        notifyItemChanged(position)
    }

    override fun onCreateRowHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_message_fans)) {}

    override fun onBindRow(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val item = data[position]
        view.findViewById<TextView>(R.id.tv_nickname).text = item.nickname
        view.findViewById<TextView>(R.id.tv_content).text = item.content
        view.findViewById<TextView>(R.id.tv_follow).apply {
            // Only followType 1 counts as followed; any other value shows the follow-back text.
            text = if (item.followType == 1) "已关注" else "回关"
            isSelected = item.followType == 1
            // Asks for the opposite state: followType 1 sends 0, anything else sends 1; position
            // is the one captured at bind time.
            setOnClickListener { onFollowClick?.invoke(position, item.memberId, if (item.followType == 1) 0 else 1) }
        }
    }
}
