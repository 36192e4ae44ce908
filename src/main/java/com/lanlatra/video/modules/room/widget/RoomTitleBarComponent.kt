/*
 * Wraps the title view as its own control component so that the controller's show and hide calls
 * drive it, since the title view's own callbacks are empty. Locking hides the title; unlocking
 * leaves it hidden until the next visibility change.
 */
package com.lanlatra.video.modules.room.widget

import android.view.View
import android.view.animation.Animation
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent

/**
 * Shows the room title with the player's controls and hides it with them, or while locked.
 */
class RoomTitleBarComponent(private val titleView: RoomTitleControllerView) : IControlComponent {

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        titleView.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (anim != null) titleView.startAnimation(anim)
    }

    override fun onPlayStateChanged(playState: Int) {}

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {
        if (isLocked) titleView.visibility = View.GONE
    }
}
