/*
 * Holds the room's shared state about the player and performs episode switches. switchEpisode
 * reads the detail from the page, restarts the player on the chosen episode's url, records it in
 * mLastLookVideo and notifies listeners. setRoomMaster stores the role and passes it to the
 * listener. It is added as a control component only to receive the ControlWrapper, so its other
 * callbacks are empty.
 */
package com.lanlatra.video.modules.room.widget

import android.view.animation.Animation
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.util.PlayerUtils
import com.lanlatra.basic.util.safeGet
import com.lanlatra.bean2.LastLookVideo
import com.lanlatra.video.modules.player.utils.VideoPlayerManager
import com.lanlatra.video.modules.player.i.VideoDetailActivity
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity

/**
 * The room's hold on the player: which episode of the page's video plays, and whether this user
 * is the master.
 */
class RoomPlayerController(val videoView: VideoView<*>, private val listener: Listener) : IControlComponent {

    interface Listener {
        fun onRoomMaster(isRoomMaster: Boolean)
    }

    var playerPos = 0
    lateinit var controlWrapper: ControlWrapper
        private set
    var roomMaster = false
        private set
    var mPlayerVideoRoomTitleControllerView: RoomTitleControllerView? = null
    var mLastLookVideo: LastLookVideo? = null
    var mOnPlayerPosChangedListener: ((Int) -> Unit)? = null

    private val activity get() = PlayerUtils.scanForActivity(videoView.context)

    fun setRoomMaster(isRoomMaster: Boolean) {
        roomMaster = isRoomMaster
        listener.onRoomMaster(isRoomMaster)
    }

    /**
     * Plays episode pos of the first line. autoPlay: the room switches by itself (loading the
     * video, following the master); otherwise it is the user's pick, which the room is told of.
     */
    fun switchEpisode(pos: Int, autoPlay: Boolean) {
        val detail = (activity as? VideoDetailActivity)?.videoDetail
        // When no episode is found for pos, the call returns before the player is touched.
        val episode = detail?.getVideoLines().safeGet(0)?.getEpisodes().safeGet(pos) ?: return
        // Releasing first drops the previous stream before the new url is set; start then plays
        // the new one.
        videoView.release()
        videoView.setUrl(episode.url)
        videoView.start()
        // Added on every switch, but the set in VideoPlayerManager keeps the player only once.
        VideoPlayerManager.add(videoView)
        mLastLookVideo = LastLookVideo(detail?.getVodId(), pos)
        mOnPlayerPosChangedListener?.invoke(pos)
        // Only a user's pick is reported to the page; automatic switches, such as following the
        // master, are not sent back.
        if (!autoPlay) (activity as? PlayerRoomDetailActivity)?.onEpisodeChanged(pos)
    }

    override fun attach(controlWrapper: ControlWrapper) {
        this.controlWrapper = controlWrapper
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {}

    override fun onPlayStateChanged(playState: Int) {}

    override fun onPlayerStateChanged(playerState: Int) {}

    override fun setProgress(duration: Int, position: Int) {}

    override fun onLockStateChanged(isLocked: Boolean) {}
}
