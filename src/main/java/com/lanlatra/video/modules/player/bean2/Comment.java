/*
 * Holds one review's fields and carries it between screens as a Parcelable. The like state is
 * stored as the int likeStatus and exposed as a boolean under two pairs of accessor names. The
 * paging state of its replies is created lazily, once per Comment. Neither it nor the reply list
 * is parcelled.
 */
package com.lanlatra.video.modules.player.bean2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 影评. The like state is one field read as likeStatus (0/1 in JSON) or isLiked; createTime is in
 * seconds. Replies and their paging state are not parcelled.
 */
public class Comment implements Parcelable {
    private int id;
    private int memberId;
    private String nickname;
    private String avatar;
    private String content;
    private float score;
    private long createTime;
    private int likeCount;
    private int likeStatus;
    private int replyCount;
    private List<CommentReply> replies;
    /**
     * getReplyMore creates this on first use; transient excludes it from field-based
     * serialization.
     */
    private transient CommentReplyMore replyMore;

    public Comment() {
    }

    protected Comment(Parcel in) {
        // Fields must be read in exactly the order writeToParcel writes them. replies and
        // replyMore are not read, so an unparcelled Comment has no replies and starts with a fresh
        // paging state.
        id = in.readInt();
        memberId = in.readInt();
        nickname = in.readString();
        avatar = in.readString();
        content = in.readString();
        score = in.readFloat();
        createTime = in.readLong();
        likeCount = in.readInt();
        likeStatus = in.readInt();
        replyCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(memberId);
        dest.writeString(nickname);
        dest.writeString(avatar);
        dest.writeString(content);
        dest.writeFloat(score);
        dest.writeLong(createTime);
        dest.writeInt(likeCount);
        dest.writeInt(likeStatus);
        dest.writeInt(replyCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getMemberId() {
        return memberId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public float getScore() {
        return score;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public boolean getLikeStatus() {
        // Only the value 1 counts as liked; 0 or any other number reads as not liked.
        return likeStatus == 1;
    }

    public void setLikeStatus(boolean liked) {
        likeStatus = liked ? 1 : 0;
    }

    public boolean isLiked() {
        return getLikeStatus();
    }

    public void setLiked(boolean liked) {
        setLikeStatus(liked);
    }

    public List<CommentReply> getReplies() {
        return replies;
    }

    public CommentReplyMore getReplyMore() {
        // Cached, so every call returns the same object, and CommentAdapter's rows and its
        // load-more listener share one paging state.
        if (replyMore == null) replyMore = new CommentReplyMore(this);
        return replyMore;
    }
}
