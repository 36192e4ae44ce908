/*
 * Lists room members with avatars; the row whose userId equals masterId shows a fixed master label
 * in place of the nickname.
 */
package com.lanlatra.video.common.ui.adapter

import com.lanlatra.basic.adapter.CommonRecyclerViewAdapter
import com.lanlatra.basic.adapter.CommonViewHolder
import com.lanlatra.video.modules.room.bean.VideoChatMember
import com.lanlatra.video.modules_player.R

/**
 * The room's members, the master marked.
 */
class RoomMemberAdapter : CommonRecyclerViewAdapter<VideoChatMember>() {

    /**
     * Stays -1 until setMasterId; setting it redraws every row, since any row may gain or lose the
     * label.
     */
    private var masterId = -1

    fun setMasterId(id: Int) {
        masterId = id
        notifyDataSetChanged()
    }

    /** userId: as the IM service names members, a string. */
    fun removeMember(userId: String) {
        // Ids are compared as strings, so member 12 matches "12"; an id not in the list changes
        // nothing.
        val index = data.indexOfFirst { it.userId.toString() == userId }
        if (index >= 0) {
            data.removeAt(index)
            notifyItemRemoved(index)
        }
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_room_member

    override fun onBindItemViewHolder(holder: CommonViewHolder, position: Int, item: VideoChatMember) {
        holder.loadImage(R.id.iv_member_avatar, item.avatar) { placeholder(R.drawable.ic_default_head_img) }
        holder.setText(R.id.tv_member_name, if (item.userId == masterId) "房主" else item.nickname)
    }
}
