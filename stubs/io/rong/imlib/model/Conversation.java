// Stand-in for the IM SDK's conversation types (RongCloud; see io.rong.imlib.ImServer).
package io.rong.imlib.model;

public class Conversation {
    /**
     * Only CHATROOM is defined, while the SDK's enum also has types such as PRIVATE and GROUP.
     */
    public enum ConversationType { CHATROOM }
}
