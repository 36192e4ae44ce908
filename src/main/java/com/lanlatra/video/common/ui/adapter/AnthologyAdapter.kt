/*
 * Maps each adapter position to a data index in onBindViewHolder, so selectedPosition and taps
 * always work on data indices. The fallback name is read from the detail lambda at bind time, so
 * it follows whatever video is current.
 */
package com.lanlatra.video.common.ui.adapter

import com.dueeeke.videoplayer.util.PlayerUtils
import com.lanlatra.basic.adapter.CommonRecyclerViewAdapter
import com.lanlatra.basic.adapter.CommonViewHolder
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules_player.R

/**
 * The episode list of the room's video. Positions given and taken are in the list's own order;
 * reversed only shows it backwards. A tap picks the episode in the room.
 */
class AnthologyAdapter(private val detail: () -> IVideoDetail) : CommonRecyclerViewAdapter<VideoEpisode>() {

    /**
     * A data index, not a screen row; with 5 episodes reversed, index 0 is drawn in the last row.
     */
    private var selectedPosition = 0
    private var reversed = false

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun isReversed() = reversed

    /**
     * No refresh is requested here, so the new order shows only on the next rebind.
     */
    fun setReversed(reversed: Boolean) {
        this.reversed = reversed
    }

    override fun getLayoutRes(viewType: Int) = R.layout.item_room_anthology

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // With 5 episodes reversed, position 0 binds index 4 and position 4 binds index 0.
        val index = if (reversed) data.size - 1 - position else position
        onBindItemViewHolder(holder, index, data[index])
    }

    override fun onBindItemViewHolder(holder: CommonViewHolder, position: Int, item: VideoEpisode) {
        // An episode without a name (a film's only one) shows the video's name.
        holder.setText(R.id.tv_anthology_name, item.name ?: detail().getVideoDetail().getVodName())
        holder.itemView.isSelected = position == selectedPosition
        // The click reaches the room only when the row's context resolves to
        // PlayerRoomDetailActivity; otherwise it does nothing.
        holder.setOnClickListener { (PlayerUtils.scanForActivity(it.context) as? PlayerRoomDetailActivity)?.onEpisodeClick(item) }
    }
}
