/*
 * A full-size overlay holding a centred replay label, shown only in the completed play state and
 * hidden for every other state. Tapping the label releases the VideoView it was built with and
 * starts it again. The overlay also takes its context from that VideoView.
 */
package com.lanlatra.video.widget

import android.view.Gravity
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView

/**
 * Over the player once a video has played to its end: a replay button.
 */
class VideoStateView(private val videoView: VideoView<*>) : FrameLayout(videoView.context), IControlComponent {

    private val replay = TextView(context).apply {
        text = "重新播放"
        setTextColor(0xFFFFFFFF.toInt())
        // The click never hides the overlay itself; it disappears only when the release and
        // restart move the play state away from completed and onPlayStateChanged runs.
        setOnClickListener {
            videoView.release()
            videoView.start()
        }
    }

    init {
        addView(replay, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        visibility = GONE
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun isLookVisibility() = false

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        visibility = if (playState == VideoView.STATE_PLAYBACK_COMPLETED) VISIBLE else GONE
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
