// Stands for Google WebRTC's org.webrtc.Loggable (native library): the injectable log sink.
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}
