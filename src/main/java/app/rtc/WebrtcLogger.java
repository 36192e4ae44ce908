/*
 * Routes WebRTC's native log messages into the app Logger under the tag PCLogger, mapping each
 * WebRTC severity to the matching Android Log level. LS_NONE maps to DEBUG, and the WebRTC tag
 * argument is not passed on.
 */
package app.rtc;

import android.util.Log;

import app.util.Logger;

import org.webrtc.Loggable;
import org.webrtc.Logging;

/**
 * WebRTC日志拦截器
 */
public class WebrtcLogger implements Loggable {

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        byte level;
        switch (severity) {
            case LS_VERBOSE:
                level = Log.VERBOSE;
                break;
            case LS_INFO:
                level = Log.INFO;
                break;
            case LS_WARNING:
                level = Log.WARN;
                break;
            case LS_ERROR:
                level = Log.ERROR;
                break;
            case LS_NONE:
                level = Log.DEBUG;
                break;
            default:
                level = Log.VERBOSE;
        }

        Logger.log(level, "PCLogger", message);
    }
}
