/*
 * Holds one promotion's id, which reportActivity sends, and its title, which AdActivityDialog
 * shows.
 */
package com.lanlatra.video.modules.index.bean2;

/**
 * One promotion of activityList.
 */
public class AdActivity {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
