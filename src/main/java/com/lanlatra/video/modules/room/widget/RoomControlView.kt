/*
 * Sits in the player's controller as a control component. The controller calls attach, then
 * onVisibilityChanged, onPlayStateChanged and setProgress as the player changes, and this bar
 * shows the results. Play taps go to the controller wrapper. Sync and episode-panel taps go to the
 * hosting room page, which is looked up from the context on every tap, so outside that page those
 * two buttons do nothing.
 */
package com.lanlatra.video.modules.room.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules_player.R

/**
 * The room's bottom bar over the player: play/pause, the position, sync with the master and the
 * episode panel.
 */
class RoomControlView(context: Context, private val playerController: RoomPlayerController) :
    FrameLayout(context), IControlComponent, View.OnClickListener {

    /**
     * Set in attach, which must run before the play button is tapped.
     */
    private lateinit var controlWrapper: ControlWrapper
    private val tvPlay: TextView
    private val tvTime: TextView
    private val tvSync: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.room_control_view, this, true)
        tvPlay = findViewById(R.id.tv_room_play)
        tvTime = findViewById(R.id.tv_room_time)
        tvPlay.setOnClickListener(this)
        tvSync = findViewById(R.id.tv_room_sync)
        tvSync.setOnClickListener(this)
        findViewById<View>(R.id.tv_room_anthology).setOnClickListener(this)
        // Stays hidden until the controller first reports the controls as visible.
        visibility = GONE
    }

    private val activity get() = PlayerUtils.scanForActivity(context) as? PlayerRoomDetailActivity

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_room_play -> controlWrapper.togglePlay()
            R.id.tv_room_sync -> activity?.syncProgress()
            // The episode panel belongs to the page, not this bar, so it is found by id on the
            // activity and slid in there.
            R.id.tv_room_anthology -> activity?.findViewById<View>(R.id.ll_anthology_layout)?.let {
                it.visibility = VISIBLE
                it.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_enter_up))
            }
        }
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        visibility = if (isVisible) VISIBLE else GONE
        if (anim != null) startAnimation(anim)
        // The master's sync sends its position to the room; a member's asks the master for it.
        tvSync.text = if (playerController.roomMaster) "同步进度" else "同步房主"
    }

    override fun onPlayStateChanged(playState: Int) {
        // Buffering counts as playing, so the button offers 暂停 while the player waits for data.
        tvPlay.text = if (playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_BUFFERING || playState == VideoView.STATE_BUFFERED) "暂停" else "播放"
    }

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {
        // Both values arrive in milliseconds and are shown as whole seconds; for example, 65400 of
        // 120000 reads 65/120s.
        tvTime.text = "${position / 1000}/${duration / 1000}s"
    }

    override fun onLockStateChanged(isLocked: Boolean) {
        // Locking hides the bar. Unlocking does not show it again; that waits for the next
        // visibility change.
        if (isLocked) visibility = GONE
    }
}
