package com.lanlatra.video.modules.index.bean2;

/**
 * Answer of activityReport; the promotion popup only waits for it, no field of it is read.
 */
public class ActivityReportResult {
}
