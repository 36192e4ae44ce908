package com.lanlatra.video.feature.account.adapter

import android.view.View
import android.widget.TextView
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R

/** The member's liked videos. */
class LikeVideoAdapter : LoadMoreAdapter<LikeVideoBean>(R.layout.item_like_video) {
    override fun bind(view: View, item: LikeVideoBean, position: Int) {
        view.findViewById<TextView>(R.id.tv_title).text = item.title
        view.findViewById<TextView>(R.id.tv_score).text = view.context.getString(R.string.fraction, item.score.toString())
    }
}
