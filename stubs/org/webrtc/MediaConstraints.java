// Stands for Google WebRTC's org.webrtc.MediaConstraints (native library): the loopback ignores constraints.
package org.webrtc;

/**
 * Carries none of the mandatory and optional constraint lists that the library's class holds.
 */
public class MediaConstraints {
}
