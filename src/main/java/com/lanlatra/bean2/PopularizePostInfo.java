/*
 * A write-only holder with two setters and no getters, so only code that reads fields directly
 * sees the values.
 */
package com.lanlatra.bean2;

/** The channel and invite code reported after sign-in, encrypted into the device post's sign. */
public class PopularizePostInfo {
    private String channel;
    private String code;

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
