/*
 * A plain holder for the checkupdate answer, read only through getters. IndexPresenterImpl passes
 * it to onUpdateInfo when the answer's data is non-null.
 */
package com.lanlatra.video.modules.index.bean;

/**
 * Answer of checkupdate. Type 2 turns the permission config on.
 */
public class UpdateBean {
    private int type;
    private boolean hasUpdate;
    private boolean force;
    private String downloadUrl;
    private String description;

    public int getType() {
        return type;
    }

    /**
     * Named hasUpdate() rather than with a get or is prefix.
     */
    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isForce() {
        return force;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDescription() {
        return description;
    }
}
