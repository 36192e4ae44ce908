/*
 * Carries which member is asking and what is asked. Its setters let the request be built, and its
 * getters let it be read on the other side.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * A member's request under the room entry "memberSync"; type 1 asks the master for its status.
 */
public class SyncRoomMasterStatusBean {
    private int userId;
    private int type;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
