/*
 * One chat line with its author and kind. type picks among welcome, join-notice, member and master
 * lines. All fields are settable, so a line can be built locally as well as parsed.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * A line of the room chat. type: 0 welcome, 1 join notice, 2 member, 3 master.
 */
public class VideoChatMessage {
    private String content;
    private String nickname;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
