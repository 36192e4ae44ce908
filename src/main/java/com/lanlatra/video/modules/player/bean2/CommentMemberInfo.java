/*
 * Read-only profile of a review author: member id, avatar and nickname.
 */
package com.lanlatra.video.modules.player.bean2;

/**
 * 影评人资料
 */
public class CommentMemberInfo {
    private int memberId;
    private String avatar;
    private String nickname;

    public int getMemberId() {
        return memberId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }
}
