/*
 * A text view that the player's controller shows only in the error play state and hides in every
 * other one. It ignores progress, lock, visibility and player-state callbacks, so the play state
 * is its only input.
 */
package com.lanlatra.video.widget

import android.content.Context
import android.view.Gravity
import android.view.animation.Animation
import android.widget.TextView
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView

/**
 * Over the player while it is in the error state.
 */
class VideoErrorView(context: Context) : TextView(context), IControlComponent {

    /**
     * It starts hidden, with white text centred on an opaque black background, so once shown it
     * covers the video frame completely.
     */
    init {
        text = "视频播放出错了"
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundColor(0xFF000000.toInt())
        visibility = GONE
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun isLookVisibility() = false

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {
        visibility = if (playState == VideoView.STATE_ERROR) VISIBLE else GONE
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
