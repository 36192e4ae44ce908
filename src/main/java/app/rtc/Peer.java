/*
 * The operations on one remote peer used by Room and DataChannelServer. sendMessage returning
 * false is treated by the server as a send timeout. Room addresses requests with getHash(true) and
 * nextMessageId, offers them with offerRequest and activates the peer that answered. release is
 * called whenever a room drops a peer.
 */
package app.rtc;

import android.util.Pair;

import app.channel.ChannelInfo;
import app.sdk.core.rtc.signal.SdpPayload;
import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.rtc.message.PeerEvent;
import app.sdk.core.rtc.message.PeerSignal;

import org.webrtc.IceCandidate;

/**
 * 对等体
 */
public interface Peer {
    void setTimedOut(boolean timedOut);

    boolean sendMessage(PeerEvent message);

    void receive(PeerEvent frame);

    byte getType();

    ChannelInfo getId();

    int getHash(boolean isSender);

    void release();

    void sendSignaling(String messageType, Pair<String, String>... options);

    void setRemoteSdp(SdpPayload payload);

    void addCandidate(IceCandidate candidate);

    void activate();

    int getMaxStreams();

    boolean accepts(PeerEvent frame);

    boolean offerRequest(PeerSignal request, PeerListener listener);

    void remove(String reason);

    int nextMessageId();

    void startTransfer(MediaFrame answer, String key);

    void createAnswer();

    void releaseAckWait();

    void markConnected();

    void createOffer();

    String getRoomId();
}
