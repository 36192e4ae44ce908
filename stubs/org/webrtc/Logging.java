// Stands for Google WebRTC's org.webrtc.Logging (native library): the severity levels only.
package org.webrtc;

/**
 * Holds only the severity enum, while the library's class also has static logging methods.
 */
public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }
}
