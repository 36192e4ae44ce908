/*
 * Parsed from the server's reply and only read, so it has a getter and no setter.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * The IM token the server issues for the signed-in user.
 */
public class RongCloudBean {
    private String token;

    public String getToken() {
        return token;
    }
}
