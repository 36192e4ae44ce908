// Stands for Google WebRTC's org.webrtc.PeerConnection (native library): an in-process loopback that links
// two PeerConnections of this JVM once each holds the other's description and a candidate; no network, ICE or STUN.
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    /**
     * Unlike the library's Observer, this one has no stream or track callbacks. The loopback never
     * calls onIceConnectionReceivingChange, onIceCandidatesRemoved, onSelectedCandidatePairChanged
     * or onRenegotiationNeeded, while the library raises onRenegotiationNeeded after
     * createDataChannel.
     */
    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onStandardizedIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onSelectedCandidatePairChanged(CandidatePairChangeEvent event);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    public static class IceServer {
        public final String url;

        private IceServer(String url) {
            this.url = url;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            private Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(url);
            }
        }
    }

    /**
     * Holds only iceServers, which the loopback never reads, while the library's configuration has
     * many more fields.
     */
    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    /** Guards every loopback state; API calls never block and never call an observer inline. */
    static final Object LOCK = new Object();
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "webrtc-loopback");
        t.setDaemon(true);
        return t;
    });
    private static final Map<String, PeerConnection> REGISTRY = new HashMap<>();
    private static final AtomicInteger COUNTER = new AtomicInteger();
    private static final Pattern SDP_TOKEN = Pattern.compile("a=ice-ufrag:(\\S+)");
    private static final Pattern CANDIDATE_TOKEN = Pattern.compile("ufrag (\\S+)");

    private final String token;
    private final Observer observer;
    private final List<DataChannel> channels = new ArrayList<>();
    private final Set<String> candidateTokens = new HashSet<>();
    private SignalingState signaling = SignalingState.STABLE;
    private boolean hasLocal;
    private String remoteToken;
    private PeerConnection partner;
    private boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
        this.token = "lo" + COUNTER.incrementAndGet();
        synchronized (LOCK) {
            REGISTRY.put(token, this);
        }
    }

    static void post(Runnable r) {
        EVENTS.execute(r);
    }

    private String sdp() {
        return "v=0\r\nm=application 9 UDP/DTLS/SCTP webrtc-datachannel\r\na=ice-ufrag:" + token + "\r\n";
    }

    public void createOffer(SdpObserver o, MediaConstraints constraints) {
        post(() -> o.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp())));
    }

    public void createAnswer(SdpObserver o, MediaConstraints constraints) {
        boolean ok;
        synchronized (LOCK) {
            ok = signaling == SignalingState.HAVE_REMOTE_OFFER;
        }
        if (ok) {
            post(() -> o.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp())));
        } else {
            post(() -> o.onCreateFailure("no remote offer"));
        }
    }

    /**
     * Unlike the library, no state check is made here. A local answer or pranswer is accepted in
     * any state and moves to STABLE, never to HAVE_LOCAL_PRANSWER.
     */
    public void setLocalDescription(SdpObserver o, SessionDescription desc) {
        SignalingState next = desc.type == SessionDescription.Type.OFFER ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE;
        synchronized (LOCK) {
            hasLocal = true;
            signaling = next;
        }
        IceCandidate candidate = new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (9000 + COUNTER.get()) + " typ host ufrag " + token);
        post(() -> {
            o.onSetSuccess();
            observer.onSignalingChange(next);
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            observer.onIceCandidate(candidate);
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
        synchronized (LOCK) {
            tryLink();
        }
    }

    /**
     * A remote pranswer is handled as an answer and goes to STABLE, where the library goes to
     * HAVE_REMOTE_PRANSWER.
     */
    public void setRemoteDescription(SdpObserver o, SessionDescription desc) {
        Matcher m = SDP_TOKEN.matcher(desc.description);
        String failure = null;
        SignalingState next = null;
        synchronized (LOCK) {
            boolean offer = desc.type == SessionDescription.Type.OFFER;
            if (!m.find()) {
                failure = "no ice-ufrag in remote sdp";
            } else if (offer ? signaling != SignalingState.STABLE : signaling != SignalingState.HAVE_LOCAL_OFFER) {
                failure = "remote " + desc.type.canonicalForm() + " in wrong state: " + signaling;
            } else {
                String t = m.group(1);
                if (remoteToken != null && !remoteToken.equals(t)) {
                    unlink();
                    hasLocal = false;
                }
                remoteToken = t;
                signaling = next = offer ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE;
                tryLink();
            }
        }
        if (failure != null) {
            String f = failure;
            post(() -> o.onSetFailure(f));
        } else {
            SignalingState s = next;
            post(() -> {
                o.onSetSuccess();
                observer.onSignalingChange(s);
            });
        }
    }

    /**
     * Always returns true here, even before a remote description is set, where the library returns
     * false. A candidate without a ufrag token is silently ignored.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        Matcher m = CANDIDATE_TOKEN.matcher(candidate.sdp);
        synchronized (LOCK) {
            if (m.find()) {
                candidateTokens.add(m.group(1));
                tryLink();
            }
        }
        return true;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        synchronized (LOCK) {
            DataChannel channel = new DataChannel(label);
            channels.add(channel);
            if (partner != null) {
                pair(channel);
            }
            return channel;
        }
    }

    public void close() {
        synchronized (LOCK) {
            if (closed) {
                return;
            }
            closed = true;
            signaling = SignalingState.CLOSED;
            PeerConnection p = partner;
            unlink();
            if (p != null) {
                post(() -> {
                    synchronized (LOCK) {
                        if (p.closed) {
                            return; // a closed PeerConnection hears nothing more
                        }
                    }
                    p.observer.onIceConnectionChange(IceConnectionState.DISCONNECTED);
                });
            }
        }
    }

    /**
     * Only leaves the registry, while the library's dispose first closes the connection and its
     * channels.
     */
    public void dispose() {
        synchronized (LOCK) {
            REGISTRY.remove(token);
        }
    }

    /** Under LOCK: links this and its remote once both hold each other's descriptions and a candidate. */
    private void tryLink() {
        if (partner != null || closed || remoteToken == null) {
            return;
        }
        PeerConnection other = REGISTRY.get(remoteToken);
        if (other == null || other.closed || other.partner != null || !token.equals(other.remoteToken)
                || !hasLocal || !other.hasLocal
                || !candidateTokens.contains(other.token) || !other.candidateTokens.contains(token)) {
            return;
        }
        partner = other;
        other.partner = this;
        for (PeerConnection pc : new PeerConnection[]{this, other}) {
            Observer ob = pc.observer;
            post(() -> {
                ob.onIceConnectionChange(IceConnectionState.CHECKING);
                ob.onStandardizedIceConnectionChange(IceConnectionState.CHECKING);
                ob.onIceConnectionChange(IceConnectionState.CONNECTED);
                ob.onStandardizedIceConnectionChange(IceConnectionState.CONNECTED);
                ob.onConnectionChange(PeerConnectionState.CONNECTED);
            });
        }
        for (PeerConnection pc : new PeerConnection[]{this, other}) {
            for (DataChannel c : new ArrayList<>(pc.channels)) {
                if (c.twin == null) {
                    pc.pair(c);
                }
            }
        }
    }

    /** Under LOCK: makes the partner's twin, hands it to the partner, then opens both ends. */
    private void pair(DataChannel channel) {
        PeerConnection p = partner;
        DataChannel twin = new DataChannel(channel.label);
        p.channels.add(twin);
        channel.twin = twin;
        twin.twin = channel;
        post(() -> {
            p.observer.onDataChannel(twin);
            synchronized (LOCK) {
                if (channel.twin == twin) {
                    channel.setState(DataChannel.State.OPEN);
                    twin.setState(DataChannel.State.OPEN);
                }
            }
        });
    }

    /** Under LOCK: closes every channel of this link on both sides and forgets the partner. */
    private void unlink() {
        for (DataChannel c : channels) {
            c.close();
        }
        channels.clear();
        if (partner != null) {
            partner.partner = null;
            partner.channels.clear();
            partner = null;
        }
    }
}
