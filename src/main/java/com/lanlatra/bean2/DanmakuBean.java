/*
 * Plain mutable holder of one danmaku: the sender, its text, color, display type, position in the
 * video and like state, with a getter and setter for each field. Nothing here checks the values.
 */
package com.lanlatra.bean2;

/**
 * A danmaku of a video.
 */
public class DanmakuBean {

    private int userId;
    private String content;
    /**
     * Kept as the raw int it is given, with no color conversion in this class.
     */
    private int color;
    /** 1 scrolls, others stay at the top */
    private int type;
    /** position in the video, ms */
    private long time;
    /** 1 liked by the user */
    private int likeStatus;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }
}
