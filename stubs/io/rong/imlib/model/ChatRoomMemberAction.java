// Stand-in for the IM SDK's member event (RongCloud; see io.rong.imlib.ImServer).
package io.rong.imlib.model;

public class ChatRoomMemberAction {
    public enum ChatRoomMemberActionType { CHAT_ROOM_MEMBER_JOIN, CHAT_ROOM_MEMBER_QUIT }

    private final String userId;
    private final ChatRoomMemberActionType chatRoomMemberAction;

    public ChatRoomMemberAction(String userId, ChatRoomMemberActionType chatRoomMemberAction) {
        this.userId = userId;
        this.chatRoomMemberAction = chatRoomMemberAction;
    }

    public String getUserId() {
        return userId;
    }

    public ChatRoomMemberActionType getChatRoomMemberAction() {
        return chatRoomMemberAction;
    }
}
