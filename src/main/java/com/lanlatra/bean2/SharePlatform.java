/*
 * An immutable wrapper of one int id, set once in the constructor.
 */
package com.lanlatra.bean2;

/**
 * A choice of the share dialog; id is the view id of its button.
 */
public class SharePlatform {
    private final int id;

    public SharePlatform(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
