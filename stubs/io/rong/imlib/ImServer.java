// Stand-in for the IM service's server (RongCloud, a server that can't be had here): one in-process
// server holding chat rooms (members, key-value entries, messages) for the process's IM client and for
// other users, whom tests and the API stand-in server play through the methods below.
package io.rong.imlib;

import io.rong.imlib.chatroom.base.RongChatRoomClient;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.ChatRoomMemberAction;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class ImServer {
    public static final class Room {
        public final Set<String> members = new LinkedHashSet<>();
        public final Map<String, String> entries = new LinkedHashMap<>();
        public final List<Message> messages = new ArrayList<>();
    }

    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Room> rooms = new HashMap<>();
    /** The user id the process's client is connected as, or null. */
    static String self;

    private ImServer() {
    }

    /** The user id the process's client is connected as, or null. */
    public static String self() {
        return self;
    }

    /** Issues a token for a user (what the app backend does). */
    public static synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, userId);
        return token;
    }

    static synchronized String userOf(String token) {
        return tokens.get(token);
    }

    /**
     * Unlike the service, any lookup creates the room, so join, send or setEntry on an unknown id
     * makes a room that joinChatRoom will then accept.
     */
    public static synchronized Room room(String roomId) {
        Room room = rooms.get(roomId);
        if (room == null) rooms.put(roomId, room = new Room());
        return room;
    }

    public static synchronized boolean exists(String roomId) {
        return rooms.containsKey(roomId);
    }

    /** A user joins a room: the other members in it hear of it. */
    public static void join(String userId, String roomId) {
        if (room(roomId).members.add(userId) && !userId.equals(self)) memberAction(roomId, userId, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_JOIN);
    }

    public static void quit(String userId, String roomId) {
        if (room(roomId).members.remove(userId) && !userId.equals(self)) memberAction(roomId, userId, ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_QUIT);
    }

    /** A user sends a text message to the room. */
    public static void send(String userId, String roomId, String text, String extra) {
        TextMessage content = TextMessage.obtain(text);
        content.setExtra(extra);
        Message message = Message.obtain(roomId, Conversation.ConversationType.CHATROOM, content);
        message.setSenderUserId(userId);
        deliver(message);
    }

    /** A message of any content reaches the room (what a user's client sends). */
    public static void deliver(Message message) {
        Room room = room(message.getTargetId());
        room.messages.add(message);
        if (self != null && !self.equals(message.getSenderUserId()) && room.members.contains(self)) {
            // Listeners run at once on the caller's thread, not after a network push as with the
            // service, so a test sees the effect as soon as the call returns.
            for (OnReceiveMessageWrapperListener l : new ArrayList<>(RongCoreClient.messageListeners)) l.onReceivedMessage(message, null);
        }
    }

    /** Sets a room entry and notifies the room's members. */
    public static void setEntry(String roomId, String key, String value) {
        Room room = room(roomId);
        room.entries.put(key, value);
        if (self != null && room.members.contains(self)) RongChatRoomClient.notifyUpdate(roomId, Collections.singletonMap(key, value));
    }

    /** Destroys a room: its members are told. */
    public static void destroy(String roomId) {
        Room room = rooms.remove(roomId);
        // Destruction is always reported as MANUAL.
        if (room != null && self != null && room.members.contains(self)) RongChatRoomClient.notifyDestroyed(roomId);
    }

    /** Another device signs in as the connected user: the process's client is kicked off. */
    public static void signInElsewhere() {
        RongCoreClient.notifyStatus(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
    }

    private static void memberAction(String roomId, String userId, ChatRoomMemberAction.ChatRoomMemberActionType type) {
        if (self != null && room(roomId).members.contains(self)) RongChatRoomClient.notifyMembers(roomId, Collections.singletonList(new ChatRoomMemberAction(userId, type)));
    }

    /** Forgets every room, token and connection (a fresh server). */
    public static synchronized void reset() {
        rooms.clear();
        tokens.clear();
        self = null;
        RongCoreClient.messageListeners.clear();
        RongCoreClient.statusListeners.clear();
        RongChatRoomClient.getInstance().clearListeners();
    }
}
