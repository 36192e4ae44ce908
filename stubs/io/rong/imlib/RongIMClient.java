// Stand-in for the IM SDK's client (RongCloud, a service that can't be had here); see ImServer.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public final class RongIMClient {
    private static final RongIMClient INSTANCE = new RongIMClient();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public enum ConnectionErrorCode { RC_CONN_TOKEN_EXPIRE, RC_CONNECT_TIMEOUT, RC_CONN_TOKEN_INCORRECT }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR }

    public enum ErrorCode { NOT_IN_CHATROOM, RC_NET_UNAVAILABLE }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    /** Connects with a token the server issued; the same client connecting again is no sign-in elsewhere. */
    public static void connect(String token, int timeLimit, ConnectCallback callback) {
        String userId = ImServer.userOf(token);
        if (userId == null) {
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        ImServer.self = userId;
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        callback.onSuccess(userId);
    }

    public void disconnect() {
        ImServer.self = null;
    }

    /**
     * Push content and data are ignored; the sender must be a room member.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        callback.onAttached(message);
        String self = ImServer.self;
        if (self == null || !ImServer.room(message.getTargetId()).members.contains(self)) {
            callback.onError(message, ErrorCode.NOT_IN_CHATROOM);
            return;
        }
        message.setSenderUserId(self);
        ImServer.deliver(message);
        callback.onSuccess(message);
    }
}
