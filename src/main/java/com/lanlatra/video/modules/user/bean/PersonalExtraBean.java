package com.lanlatra.video.modules.user.bean;

/** Profile values sent beside the user's own fields. */
public class PersonalExtraBean {
    private String constellation;
    private String area;

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
