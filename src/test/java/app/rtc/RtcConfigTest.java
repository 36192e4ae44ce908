/*
 * Checks that RtcConfig.parse reads the server's JSON, filling defaults for absent keys and limits
 * for out-of-range ones. It also checks that WebrtcLogger forwards WebRTC log lines to Android's
 * log.
 */
package app.rtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;


import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.Logging;

@RunWith(RobolectricTestRunner.class)
public class RtcConfigTest {

    @Test
    public void serverConfigIsParsedWithDefaultsAndLimits() throws Throwable {
        JSONObject json = new JSONObject("{\"p2p\":\"on\",\"section\":8,\"overtime_num\":1,\"peer_free_time\":0,"
                + "\"stun_servers\":[\"stun:s.test\"],\"flow_report_host\":\"flow.test\"}");
        RtcConfig c = RtcConfig.parse(json, true);
        assertTrue(c.isP2pEnabled());
        assertEquals(8, c.getSection());
        // overtime_num 1 comes back as 2 and peer_free_time 0 as 60, so low values are raised. The
        // absent intervals fall back to 10 and 35.
        assertEquals(2, c.getOvertimeNum());
        assertEquals(60, c.getPeerFreeTime());
        assertEquals(10, c.getCacheReportInterval());
        assertEquals(35, c.getFlowReportInterval());
        assertEquals(Collections.singletonList("stun:s.test"), c.getStunServers());
        assertEquals("flow.test", c.getFlowReportHost());

        // With the second argument false, stun_servers stays null even when present, and an absent
        // peer_free_time gives 180 rather than 60.
        RtcConfig later = RtcConfig.parse(new JSONObject("{\"p2p\":\"off\",\"stun_servers\":[\"x\"]}"), false);
        assertFalse(later.isP2pEnabled());
        assertNull(later.getStunServers());
        assertEquals(180, later.getPeerFreeTime());
    }

    @Test
    public void webrtcLogLinesGoToTheAppLog() {
        new WebrtcLogger().onLogMessage("ice failed", Logging.Severity.LS_WARNING, "native");
        // Robolectric's ShadowLog captures the line under the tag PCLogger, with LS_WARNING mapped
        // to Log.WARN.
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("PCLogger").get(0);
        assertEquals(Log.WARN, item.type);
        assertEquals("ice failed", item.msg);
    }
}
