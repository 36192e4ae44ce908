/*
 * A read-only pair of invite code and invite count; the count defaults to 0 and the code to null.
 */
package com.lanlatra.bean2;

/**
 * The user's invite code and the number of devices invited with it.
 */
public class PopularizeInfo {
    private String inviteCode;
    private int inviteNum;

    public String getInviteCode() {
        return inviteCode;
    }

    public int getInviteNum() {
        return inviteNum;
    }
}
