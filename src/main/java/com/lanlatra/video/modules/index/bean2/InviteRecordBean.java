/*
 * Holds one invite record's device model and creation time; PopularizeFragment joins the two into
 * one text row.
 */
package com.lanlatra.video.modules.index.bean2;

/**
 * One device registered with the user's invite code.
 */
public class InviteRecordBean {
    private String deviceModel;
    private String createdAt;

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
