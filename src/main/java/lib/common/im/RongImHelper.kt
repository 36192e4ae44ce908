/*
 * Thin static wrappers around the IM SDK. connect goes through RongIMClient with the token,
 * joinChatRoom goes through the chat-room client singleton, and disconnect goes through the IM
 * client instance. Connect and join report their outcome only through the callback passed in.
 */
package lib.common.im

import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.chatroom.base.RongChatRoomClient

/**
 * The IM calls the room makes: connect by token, join a chat room, disconnect.
 */
object RongImHelper {

    /** timeLimit: seconds to keep trying. */
    @JvmStatic
    fun connect(token: String, timeLimit: Int, callback: RongIMClient.ConnectCallback) {
        RongIMClient.connect(token, timeLimit, callback)
    }

    /** defMessageCount: history messages to fetch, -1 for none. */
    @JvmStatic
    fun joinChatRoom(roomId: String, defMessageCount: Int, callback: IRongCoreCallback.OperationCallback) {
        RongChatRoomClient.getInstance().joinChatRoom(roomId, defMessageCount, callback)
    }

    @JvmStatic
    fun disconnect() {
        RongIMClient.getInstance().disconnect()
    }
}
