/*
 * Five unread counts, one per message type, with getters only; a field that is never written stays
 * 0, and no total is kept.
 */
package com.lanlatra.bean2;

/**
 * Unread message counts by type (notification/unread).
 */
public class MessageCountType {
    private int commentCount;
    private int replyCount;
    private int likeCount;
    private int followCount;
    private int systemCount;

    public int getCommentCount() {
        return commentCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public int getSystemCount() {
        return systemCount;
    }
}
