package com.lanlatra.video.feature.account.adapter

import android.view.View
import android.widget.TextView
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules_user.R

/** New-fan rows; the follow button asks for the opposite of the row's follow state. */
class MessageFansAdapter : LoadMoreAdapter<MessageCenterBean>(R.layout.item_message_fans) {

    private var onFollowClick: ((position: Int, memberId: Int, followType: Int) -> Unit)? = null

    fun setOnFollowClickListener(listener: (position: Int, memberId: Int, followType: Int) -> Unit) {
        onFollowClick = listener
    }

    fun updateFollowStatus(position: Int, value: Int) {
        data.getOrNull(position)?.followType = value
        notifyItemChanged(position)
    }

    override fun bind(view: View, item: MessageCenterBean, position: Int) {
        view.findViewById<TextView>(R.id.tv_nickname).text = item.nickname
        view.findViewById<TextView>(R.id.tv_content).text = item.content
        view.findViewById<TextView>(R.id.tv_follow).apply {
            text = if (item.followType == 1) "已关注" else "回关"
            isSelected = item.followType == 1
            setOnClickListener { onFollowClick?.invoke(position, item.memberId, if (item.followType == 1) 0 else 1) }
        }
    }
}
