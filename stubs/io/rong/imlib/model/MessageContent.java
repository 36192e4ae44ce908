// Stand-in for the IM SDK's message content (RongCloud; see io.rong.imlib.ImServer).
package io.rong.imlib.model;

public abstract class MessageContent {
    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
