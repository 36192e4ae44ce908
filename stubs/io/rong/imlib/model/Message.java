// Stand-in for the IM SDK's message (RongCloud; see io.rong.imlib.ImServer).
package io.rong.imlib.model;

public class Message {
    private final String targetId;
    private final MessageContent content;
    private String senderUserId;

    private Message(String targetId, MessageContent content) {
        this.targetId = targetId;
        this.content = content;
    }

    /**
     * The conversation type argument is dropped here, while the SDK's Message keeps it for
     * getConversationType.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        return new Message(targetId, content);
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }
}
