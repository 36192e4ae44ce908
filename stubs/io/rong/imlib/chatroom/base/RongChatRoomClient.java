// Stand-in for the IM SDK's chat-room client (RongCloud; see io.rong.imlib.ImServer).
package io.rong.imlib.chatroom.base;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.ImServer;
import io.rong.imlib.model.ChatRoomMemberAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RongChatRoomClient {
    private static final RongChatRoomClient INSTANCE = new RongChatRoomClient();
    private static ChatRoomAdvancedActionListener actionListener;
    private static ChatRoomMemberActionListener memberListener;
    private final List<KVStatusListener> kvListeners = new ArrayList<>();

    public static RongChatRoomClient getInstance() {
        return INSTANCE;
    }

    public interface KVStatusListener {
        void onChatRoomKVSync(String roomId);

        void onChatRoomKVUpdate(String roomId, Map<String, String> chatRoomKvMap);

        void onChatRoomKVRemove(String roomId, Map<String, String> chatRoomKvMap);
    }

    public interface ChatRoomAdvancedActionListener {
        void onJoining(String roomId);

        void onJoined(String roomId);

        void onReset(String roomId);

        void onQuited(String roomId);

        void onDestroyed(String roomId, IRongCoreEnum.ChatRoomDestroyType type);

        void onError(String roomId, IRongCoreEnum.CoreErrorCode code);
    }

    public interface ChatRoomMemberActionListener {
        void onMemberChange(List<ChatRoomMemberAction> actions, String roomId);
    }

    public static void setChatRoomAdvancedActionListener(ChatRoomAdvancedActionListener listener) {
        actionListener = listener;
    }

    public static void setChatRoomMemberListener(ChatRoomMemberActionListener listener) {
        memberListener = listener;
    }

    public void addKVStatusListener(KVStatusListener listener) {
        kvListeners.add(listener);
    }

    public void removeKVStatusListener(KVStatusListener listener) {
        kvListeners.remove(listener);
    }

    /** Joins a room the server has; the joiner then gets the room's entries. */
    public void joinChatRoom(String roomId, int defMessageCount, IRongCoreCallback.OperationCallback callback) {
        String self = ImServer.self();
        if (self == null || !ImServer.exists(roomId)) {
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_CHATROOM_NOT_EXIST);
            return;
        }
        ImServer.join(self, roomId);
        callback.onSuccess();
        if (actionListener != null) actionListener.onJoined(roomId);
        Map<String, String> entries = new HashMap<>(ImServer.room(roomId).entries);
        for (KVStatusListener l : new ArrayList<>(kvListeners)) {
            l.onChatRoomKVSync(roomId);
            l.onChatRoomKVUpdate(roomId, entries);
        }
    }

    public void quitChatRoom(String roomId, IRongCoreCallback.OperationCallback callback) {
        String self = ImServer.self();
        if (self != null && ImServer.exists(roomId)) ImServer.quit(self, roomId);
        // Always succeeds, even when not connected or the room is gone.
        callback.onSuccess();
        if (actionListener != null) actionListener.onQuited(roomId);
    }

    /**
     * sendNotification, autoDelete and notificationExtra are ignored: members' KV listeners always
     * hear the change.
     */
    public void forceSetChatRoomEntry(String roomId, String key, String value, boolean sendNotification, boolean autoDelete,
                                      String notificationExtra, IRongCoreCallback.OperationCallback callback) {
        if (roomId == null || !ImServer.exists(roomId)) {
            callback.onError(IRongCoreEnum.CoreErrorCode.RC_CHATROOM_NOT_EXIST);
            return;
        }
        ImServer.setEntry(roomId, key, value);
        callback.onSuccess();
    }

    public void getChatRoomEntry(String roomId, String key, IRongCoreCallback.ResultCallback<Map<String, String>> callback) {
        String value = roomId == null || !ImServer.exists(roomId) ? null : ImServer.room(roomId).entries.get(key);
        if (value == null) callback.onError(IRongCoreEnum.CoreErrorCode.RC_CHATROOM_KV_NOT_EXIST);
        else callback.onSuccess(Collections.singletonMap(key, value));
    }

    public static void notifyUpdate(String roomId, Map<String, String> entries) {
        for (KVStatusListener l : new ArrayList<>(INSTANCE.kvListeners)) l.onChatRoomKVUpdate(roomId, entries);
    }

    public static void notifyMembers(String roomId, List<ChatRoomMemberAction> actions) {
        if (memberListener != null) memberListener.onMemberChange(actions, roomId);
    }

    public static void notifyDestroyed(String roomId) {
        if (actionListener != null) actionListener.onDestroyed(roomId, IRongCoreEnum.ChatRoomDestroyType.MANUAL);
    }

    public void clearListeners() {
        kvListeners.clear();
        actionListener = null;
        memberListener = null;
    }
}
