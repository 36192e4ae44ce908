/*
 * Collects every player that starts a video so that all of them can be released with one call. The
 * LinkedHashSet keeps each player once however often it is added, and release empties the set
 * after releasing each player.
 */
package com.lanlatra.video.modules.player.utils

import com.dueeeke.videoplayer.player.VideoView

/**
 * The players the video pages run, released together when a page that owns them closes.
 */
object VideoPlayerManager {

    private val players = LinkedHashSet<VideoView<*>>()

    @JvmStatic
    fun add(videoView: VideoView<*>) {
        players.add(videoView)
    }

    @JvmStatic
    fun release() {
        players.forEach { it.release() }
        players.clear()
    }
}
