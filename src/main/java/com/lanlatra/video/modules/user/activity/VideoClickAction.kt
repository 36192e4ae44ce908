/*
 * A click listener holding one message's video and an activity; each click starts the player
 * detail page with that video's id under "video_id".
 */
package com.lanlatra.video.modules.user.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lanlatra.video.modules.player.activity.PlayerVideoDetailActivity
import com.lanlatra.video.modules.user.bean.MessageVideo

/** Opens the detail page of the message's video. */
class VideoClickAction(private val video: MessageVideo, private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.startActivity(
            Intent(activity, PlayerVideoDetailActivity::class.java).putExtra("video_id", video.id)
        )
    }
}
