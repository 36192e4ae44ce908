package com.lanlatra.video.modules.index.bean2;

/**
 * One promotion of activityList.
 */
public class AdActivity {
    private int id;
    private String title;
    private String image;
    private String link;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
