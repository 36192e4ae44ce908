/*
 * Callbacks that PlayerRoomPresenter delivers. The token, create and join results arrive as a
 * success flag with data that may be null. A failed create or join that raises an ApiException
 * goes to the two error methods. Any other failure arrives in the flag form with null data.
 */
package com.lanlatra.video.mvp

import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean

interface IPlayerRoomView : HostProvider {
    fun onGetRongCloudToken(success: Boolean, bean: RongCloudBean?)

    fun onRoomInfo(success: Boolean, bean: VideoChatRoomBean?)

    fun onInviteRoomInfo(success: Boolean, bean: InviteVideoChatRoomBean?)

    /** A failed room/create: code and message from the server. */
    fun onRoomError(code: Int, errorMsg: String)

    /** A failed room/join: 1001 no such room, 1002 refused (full or wrong password). */
    fun onJoinRoomError(code: Int, errorMsg: String)

    /** code: the password that was set. */
    fun onSetRoomPrivate(roomId: String, type: Int, code: String, success: Boolean)
}
