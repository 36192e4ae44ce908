/*
 * A read-only holder of two counts, with accessors named like the fields, delivered by
 * getMemberPage.
 */
package com.lanlatra.video.modules.index.bean2;

/**
 * A member's fan and focus counts (member/page).
 */
public class MemberPageBean {
    private int fansCount;
    private int focusCount;

    public int fansCount() {
        return fansCount;
    }

    public int focusCount() {
        return focusCount;
    }
}
