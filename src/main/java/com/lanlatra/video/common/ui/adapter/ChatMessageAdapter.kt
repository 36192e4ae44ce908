/*
 * Appends room chat messages one at a time and formats each one by its type when bound.
 */
package com.lanlatra.video.common.ui.adapter

import com.lanlatra.basic.adapter.CommonRecyclerViewAdapter
import com.lanlatra.basic.adapter.CommonViewHolder
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules_player.R

/**
 * The room chat. Type 0 (welcome) shows the text alone, 1 (join notice) the nickname before it,
 * 2 and 3 "nickname: text", the master's marked.
 */
class ChatMessageAdapter : CommonRecyclerViewAdapter<VideoChatMessage>() {

    fun addMessage(message: VideoChatMessage) {
        data.add(message)
        // The new message is always last, so only that one row is inserted instead of redrawing
        // the list.
        notifyItemInserted(data.size - 1)
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_room_chat_message

    override fun onBindItemViewHolder(holder: CommonViewHolder, position: Int, item: VideoChatMessage) {
        // Type 3 adds the master prefix; type 2 and any unlisted type fall to the default
        // nickname-colon form.
        holder.setText(R.id.tv_chat_message, when (item.type) {
            0 -> item.content
            1 -> item.nickname + " " + item.content
            3 -> "[房主]" + item.nickname + "：" + item.content
            else -> item.nickname + "：" + item.content
        })
    }
}
