/*
 * Callbacks through which Room's broadcast wrapper tracks requests, responses and readiness.
 */
package app.rtc;

import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.rtc.message.PeerSignal;

public interface PeerListener {
    void onReady();

    void onPeerRequest(Peer peer, PeerSignal request);

    void onPeerResponse(MediaFrame frame, Peer peer);
}
