package com.lanlatra.video.modules.user.bean;

/**
 * One of the user's medals.
 */
public class MedalListBean {
    private int id;
    private String name;
    private int level;
    private int collectValue;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return level;
    }

    public int getCollectValue() {
        return collectValue;
    }
}
