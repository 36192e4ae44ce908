/*
 * Holds one reply as parsed from the server, plus a link back to its review that parsing leaves
 * unset; the list code fills it through setComment. The like state is stored as the int likeStatus
 * and is read and written as a boolean through the accessors below.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * A reply to a review or to another reply (replyNickname names the replied-to author). The owning
 * review is linked after parsing.
 */
public class CommentReply {
    private int id;
    private int memberId;
    private String nickname;
    private String content;
    private int likeCount;
    /**
     * A value of 1 means the signed-in user liked the reply; any other value reads as not liked.
     */
    private int likeStatus;
    private String replyNickname;
    /**
     * Because it is transient, serializers that honor the modifier skip this field, so a reply
     * never writes its review back out.
     */
    private transient Comment comment;

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getContent() {
        return content;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean getLikeStatus() {
        return likeStatus == 1;
    }

    public boolean isLiked() {
        return getLikeStatus();
    }

    /**
     * Writes 1 or 0, so a like toggled locally reads back through isLiked. The like count is not
     * changed here; it is set separately through setLikeCount.
     */
    public void setLiked(boolean liked) {
        likeStatus = liked ? 1 : 0;
    }

    public String getReplyNickname() {
        return replyNickname;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }
}
