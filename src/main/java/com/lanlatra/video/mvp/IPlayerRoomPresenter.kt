/*
 * The room requests a screen can make. PlayerRoomPresenter implements each with one API call and
 * reports to IPlayerRoomView, except quitRoom, which reports nothing.
 */
package com.lanlatra.video.mvp

/**
 * 放映厅 presenter; the results reach IPlayerRoomView.
 */
interface IPlayerRoomPresenter {
    fun getRongCloudToken()

    fun createRoom(videoId: Int)

    /**
     * password: for a private room; jumpCheck: sent along as the caller gives it.
     */
    fun joinRoom(roomId: String, password: String?, jumpCheck: Int)

    fun quitRoom(roomId: String)

    /**
     * type: 1 public, 2 private (with a 4-character password).
     */
    fun setRoomPrivate(roomId: String, type: Int, password: String)
}
