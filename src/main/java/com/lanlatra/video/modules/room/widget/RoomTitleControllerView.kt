/*
 * A view built on the player's context that shows the back button, how many people are watching
 * and the latest chat line. It starts hidden, and RoomTitleBarComponent shows and hides it because
 * its own control callbacks do nothing. mShareText and mMaxNumber are only stored here.
 */
package com.lanlatra.video.modules.room.widget

import android.view.LayoutInflater
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.TextView
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules_player.R

/**
 * The title over the room's player: back, the member count and the latest chat line. Shown and
 * hidden by RoomTitleBarComponent.
 */
class RoomTitleControllerView(val playerController: RoomPlayerController) :
    FrameLayout(playerController.videoView.context), IControlComponent {

    private val tvMemberCount: TextView
    private val tvMessage: TextView
    private var onBackPressed: (() -> Unit)? = null

    /**
     * Setting it rewrites the label at once; the count is shown as the text given, followed by
     * 人在看.
     */
    var mMemberCount: String? = null
        set(value) {
            field = value
            tvMemberCount.text = "$value 人在看"
        }
    var mShareText: String? = null
    /**
     * Stays 8 until a room's limit is assigned.
     */
    var mMaxNumber = 8

    init {
        LayoutInflater.from(context).inflate(R.layout.room_title_controller, this, true)
        tvMemberCount = findViewById(R.id.tv_room_member_count)
        tvMessage = findViewById(R.id.tv_room_message)
        findViewById<TextView>(R.id.tv_room_back).setOnClickListener { onBackPressed?.invoke() }
        visibility = GONE
    }

    fun setOnBackPressedListener(listener: () -> Unit) {
        onBackPressed = listener
    }

    fun addMessage(message: VideoChatMessage) {
        // Each new message replaces the previous one, so only the latest line is shown; a null
        // nickname or content prints as null.
        tvMessage.text = message.nickname + "：" + message.content
    }

    override fun attach(controlWrapper: ControlWrapper) {}

    override fun isLookVisibility() = false

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {}

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
