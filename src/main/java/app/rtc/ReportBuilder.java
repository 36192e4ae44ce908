/*
 * Builds JSON status reports for a room from the current network state and a ProgressReport cache
 * source. buildReport produces a full report with channel, device, network, operator and cache
 * fields. buildDeltaReport produces a smaller one and returns null when the cache position and
 * fingerprint match the previous delta. setSource must run before either builder, because both
 * dereference cacheSource.
 */
package app.rtc;

import android.content.Context;

import app.cache.m3u8.ProgressReport;
import app.channel.ChannelInfo;
import app.core.AppHolder;
import app.net.NetInfo;
import app.net.NetInfoProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ReportBuilder {
    private final Room room;
    /**
     * Last report returned by buildDeltaReport; buildReport never updates it, so deltas are
     * compared only with earlier deltas.
     */
    private JSONObject lastReport;
    private final Context context;

    /**
     * Null until setSource is called.
     */
    ProgressReport cacheSource;

    ReportBuilder(Room room) {
        this.room = room;
        this.context = AppHolder.getInstance().getContext();
    }

    /**
     * Full report of the stream. ing and lat are always empty strings, and type is sent as
     * channel_no.
     */
    JSONObject buildReport(String roomName, byte type, int sections) throws Throwable {
        JSONObject json = new JSONObject();

        NetInfo netInfo = NetInfoProvider.get(context);

        json.put("channel", roomName);
        json.put("device", "android");

        // net_type value ("", wifi, 2g, 3g, 4g, 5g, other)
        json.put("net_type", networkTypeName(netInfo.getNetworkType()));
        json.put("operator", netInfo.getOperator());
        json.put("cache_fingerprint", cacheSource.getProgress(sections));
        json.put("pos", cacheSource.selectSegment(sections).index);
        json.put("ing", "");
        json.put("lat", "");
        json.put("channel_no", type);
        json.put("scene", cacheSource.getVersion());
        return json;
    }

    /**
     * The first call always returns a report because lastReport starts null. Afterwards a null
     * result means nothing changed and there is nothing to send. Unlike buildReport, channel and
     * scene come from the room key rather than from arguments.
     */
    JSONObject buildDeltaReport(int sections) throws Throwable {
        int pos = cacheSource.selectSegment(sections).index;
        JSONArray fp = cacheSource.getProgress(sections);
        JSONObject last = lastReport;
        if (last != null && last.getInt("pos") == pos && fp.equals(last.get("cache_fingerprint"))) {
            return null;
        }
        JSONObject json = new JSONObject();
        // The returned object is kept as the baseline for the next comparison.
        ChannelInfo info = room.roomKey;
        json.put("channel", info.getKey());
        json.put("scene", info.getScene());
        json.put("pos", pos);
        json.put("cache_fingerprint", fp);
        lastReport = json;
        return json;
    }

    void setSource(ProgressReport source) {
        this.cacheSource = source;
    }

    /**
     * Maps NetInfo type codes to report strings; for example 3 gives "4g", and any code outside
     * -1..4 gives "other".
     */
    private static String networkTypeName(int type) {
        switch (type) {
            case -1:
                return "";
            case 0:
                return "wifi";
            case 1:
                return "2g";
            case 2:
                return "3g";
            case 3:
                return "4g";
            case 4:
                return "5g";
            default:
                return "other";
        }
    }
}
