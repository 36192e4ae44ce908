/*
 * Binds each liked video's title and score, inflating item_like_video for every row holder.
 */
package com.lanlatra.video.feature.account.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.video.modules.player.adapter.LoadMoreListAdapter
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R

/** The member's liked videos. */
class LikeVideoAdapter : LoadMoreListAdapter<LikeVideoBean>() {
    override fun onCreateRowHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_like_video)) {}

    override fun onBindRow(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val item = data[position]
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        // The score is turned into a string and placed into the fraction string resource's format,
        // so its wording lives in resources.
        view.findViewById<TextView>(R.id.tv_score).text = view.context.getString(R.string.fraction, item.score.toString())
    }
}
