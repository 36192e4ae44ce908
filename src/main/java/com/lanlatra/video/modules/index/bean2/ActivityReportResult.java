package com.lanlatra.video.modules.index.bean2;

/**
 * Answer of activityReport.
 */
public class ActivityReportResult {
    private int activityId;
    private int reportCount;

    public int getActivityId() {
        return activityId;
    }

    public int getReportCount() {
        return reportCount;
    }
}
