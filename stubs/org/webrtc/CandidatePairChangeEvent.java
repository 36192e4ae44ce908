// Stands for Google WebRTC's org.webrtc.CandidatePairChangeEvent (native library): the loopback never sends one.
package org.webrtc;

/**
 * None of the library event's fields, such as the local and remote candidates, exist here.
 */
public final class CandidatePairChangeEvent {
}
