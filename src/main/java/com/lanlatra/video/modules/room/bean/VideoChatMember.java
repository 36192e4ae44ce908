/*
 * Read-only fields filled when the member list is parsed. userId is an int here, while
 * PlayerStatusBean keeps its userId as a String.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * A room member as the room entry "memberList" lists it.
 */
public class VideoChatMember {
    private int userId;
    private String nickname;
    private String avatar;

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
