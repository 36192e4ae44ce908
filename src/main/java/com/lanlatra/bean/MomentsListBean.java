/*
 * A Serializable pair of a picture URL and a comment; no code in this class writes the fields, so
 * they start as null.
 */
package com.lanlatra.bean;

import java.io.Serializable;

/**
 * A moments row: picture and comment.
 */
public class MomentsListBean implements Serializable {
    private String imageUrl;
    private String comment;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getComment() {
        return comment;
    }
}
