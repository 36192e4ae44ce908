/*
 * Turns a JSON configuration object into an immutable set of peer-to-peer settings. parse reads
 * each field leniently: a missing or mistyped field is logged and replaced by a default or by null
 * rather than aborting the parse. Some getters clamp the stored value when it is read, so callers
 * never see values below those minimums.
 */
package app.rtc;

import android.util.Log;

import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RtcConfig {
    private final int section;
    private final boolean p2pEnabled;
    private final int cacheReportInterval;
    private final int flowReportInterval;
    private final int overtimeNum;
    private final int peerFreeTime;
    /**
     * Null when parse was called with stunServer false or when the stun_servers array is missing.
     */
    private final List<String> stunServers;
    /**
     * Null when flow_report_host is missing.
     */
    private final String flowReportHost;

    private RtcConfig(int section, boolean p2pEnabled, int cacheReportInterval, int flowReportInterval, int overtimeNum, int peerFreeTime, List<String> stunServers, String flowReportHost) {
        this.section = section;
        this.p2pEnabled = p2pEnabled;
        this.cacheReportInterval = cacheReportInterval;
        this.flowReportInterval = flowReportInterval;
        this.overtimeNum = overtimeNum;
        this.peerFreeTime = peerFreeTime;
        this.stunServers = stunServers;
        this.flowReportHost = flowReportHost;
    }

    /**
     * p2p counts as enabled only when its value is exactly "on". Missing numeric keys fall back to
     * section 5, flow report interval 35, cache report interval 10, overtime count 10 and peer
     * free time 3.
     */
    public static RtcConfig parse(JSONObject root, boolean stunServer) throws Throwable {
        String p2pSwitch = null;
        try {
            p2pSwitch = root.getString("p2p");
        } catch (Throwable ex) {
            logError(ex);
        }
        boolean p2pEnabled = "on".equals(p2pSwitch);
        int section = getIntOrDefault(root, "section", 5);
        int flowReportInterval = getIntOrDefault(root, "flow_report_interval", 35);
        int cacheReportInterval = getIntOrDefault(root, "cache_report_interval", 10);
        int overtimeNum = getIntOrDefault(root, "overtime_num", 10);
        int peerFreeTime = getIntOrDefault(root, "peer_free_time", 3);

        List<String> stunServers = null;
        // The stun_servers array is read only when the caller asks for it; otherwise the list
        // stays null even if the key is present.
        if (stunServer) {
            try {
                JSONArray stunServersArray = root.getJSONArray("stun_servers");
                int len = stunServersArray.length();
                stunServers = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    try {
                        stunServers.add(stunServersArray.getString(i));
                    } catch (Throwable ignored) {
                        break;
                    }
                }
            } catch (Throwable ignored) {
            }
        }

        String flowReportHost = null;
        try {
            flowReportHost = root.getString("flow_report_host");
        } catch (Throwable ex) {
            logError(ex);
        }

        return new RtcConfig(section, p2pEnabled, cacheReportInterval, flowReportInterval, overtimeNum, peerFreeTime, stunServers, flowReportHost);
    }

    /**
     * Any failure, including a missing key or a non-numeric value, is logged and yields the
     * default.
     */
    private static int getIntOrDefault(JSONObject root, String key, int defaultValue) {
        try {
            return root.getInt(key);
        } catch (Throwable tr) {
            logError(tr);
            return defaultValue;
        }
    }

    private static void logError(Throwable tr) {
        Logger.error(null, Log.getStackTraceString(tr));
    }

    public int getCacheReportInterval() {
        return cacheReportInterval;
    }

    public String getFlowReportHost() {
        return flowReportHost;
    }

    public int getFlowReportInterval() {
        return flowReportInterval;
    }

    public int getOvertimeNum() {
        // Clamped to at least 2; for example a configured 0 or 1 reads as 2.
        return Math.max(overtimeNum, 2);
    }

    public int getPeerFreeTime() {
        // Clamped to at least 1 and then multiplied by 60, so the default 3 reads as 180 and a
        // configured 0 reads as 60.
        return Math.max(peerFreeTime, 1) * 60;
    }

    public int getSection() {
        return section;
    }

    public List<String> getStunServers() {
        // May be null; the stored list is handed out as is.
        return stunServers;
    }

    public boolean isP2pEnabled() {
        return p2pEnabled;
    }
}
