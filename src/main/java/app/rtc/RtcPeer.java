/*
 * Wraps one WebRTC PeerConnection that holds at most one data channel at a time, shared by several
 * Peer objects. createOffer or createAnswer starts a swap: swapping is set, currentPeer receives
 * local SDP and ICE candidates through sendSignaling, and a timer ends the swap with reason
 * breakoff if it does not finish in time. WebRTC callbacks post their follow-up work to a
 * single-thread executor, and the outcome reaches every peer through notifyPeers. Incoming
 * messages become PeerEvents routed to a peer. A send can block until a one-byte ack arrives.
 * Removing the last peer closes everything.
 */
package app.rtc;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.core.AppHolder;
import app.sdk.core.rtc.message.PeerEvent;
import app.sdk.core.rtc.signal.SdpPayload;
import app.thread.NamedThreadFactory;
import app.util.Cancelable;
import app.util.Logger;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.webrtc.CandidatePairChangeEvent;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public final class RtcPeer implements SdpObserver, PeerConnection.Observer, DataChannel.Observer {
    private final RtcClient client;
    @NonNull
    private final PeerConnection peerConnection;
    private final DataChannel.Init channelInit;
    private final String channelLabel;
    private final List<Peer> peers = new Vector<>();
    /**
     * Target of outgoing signaling; once clearSwap resets it to null, already posted signaling is
     * dropped.
     */
    private Peer currentPeer;
    private Cancelable swapTimer;
    /**
     * True from the start of an offer or answer until a channel state change, a failure or the
     * timeout ends the swap.
     */
    private volatile boolean swapping = false;
    private volatile DataChannel dataChannel;
    private final AtomicInteger messageIdCounter = new AtomicInteger(0);
    final ThreadGroup sendThreadGroup = new ThreadGroup("send-thread-group");
    private volatile ExecutorService sendExecutor;
    private final ExecutorService webrtcExecutor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("webrtc-thread", "RtcPeer")
    );
    private final Object sendLock = new Object();
    /**
     * Set before a waiting send and cleared by releaseAckWait when the ack byte arrives.
     */
    private volatile boolean waitingForAck = false;

    private static final MediaConstraints constraints = new MediaConstraints();
    private static final byte[] ackPayload = {6}; // ACK

    /**
     * A null result from createPeerConnection is turned into a NullPointerException here. The
     * channel uses ordered delivery with at most 30 retransmissions, and negotiated=false lets
     * WebRTC announce the channel in-band so the remote side receives it through onDataChannel.
     */
    RtcPeer(RtcClient client, List<PeerConnection.IceServer> iceServers, String label) {
        this.channelLabel = label;
        PeerConnectionFactory factory = client.factory;
        this.client = client;
        this.peerConnection = Objects.requireNonNull(
                factory.createPeerConnection(new PeerConnection.RTCConfiguration(iceServers), this));

        DataChannel.Init init = new DataChannel.Init();
        init.negotiated = false;
        init.ordered = true;
        init.maxRetransmits = 30;
        this.channelInit = init;
    }

    /**
     * Without waiting, success only means the buffer was handed to the channel. With waiting, the
     * flag is set before sending so an ack that arrives early is not lost. The thread then waits
     * on sendLock for up to the configured ack timeout and returns false if the flag is still set.
     * An interrupted wait falls through to the same check. Any exception is logged and gives
     * false.
     */
    private boolean sendBuffer(DataChannel dataChannel, DataChannel.Buffer buffer, boolean waiting) {
        try {
            if (waiting) {
                this.waitingForAck = true;
                dataChannel.send(buffer);
                synchronized (sendLock) {
                    if (waitingForAck) {
                        try {
                            sendLock.wait(AppHolder.getInstance().getConfig().getAckTimeout());
                        } catch (Throwable ignored) {
                        }
                        if (waitingForAck) {
                            return false;
                        }
                    }
                }
            } else {
                dataChannel.send(buffer);
            }
            return true;
        } catch (Throwable tr) {
            Logger.error("RtcPeer", Log.getStackTraceString(tr));
            return false;
        }
    }

    /**
     * The swapping check allows at most one timer per swap. If the timer fires while the swap is
     * still open, it clears the swap, closes the channel and removes every peer with reason
     * breakoff.
     */
    private void scheduleSwapTimeout() {
        if (!swapping) {
            swapping = true;
            swapTimer = client.schedule(new Runnable() {
                @Override
                public void run() {
                    swapTimer = null;
                    if (swapping) {
                        clearSwap();
                        Logger.error("RtcPeer", "swap sdp timeout");
                        notifyPeers(false, "breakoff");
                    }
                }
            }, 60);
        }
    }

    /**
     * Ends a swap by resetting the flag and the signaling target and disposing any pending timer.
     * The timer's own run also checks swapping, so a run that comes after this does nothing.
     */
    private synchronized void clearSwap() {
        this.swapping = false;
        this.currentPeer = null;
        if (this.swapTimer != null) {
            this.swapTimer.dispose();
            this.swapTimer = null;
        }
    }

    /**
     * After the open check the volatile field is read once more, because closeDataChannel can set
     * it to null between the check and the send.
     */
    boolean sendMessage(DataChannel.Buffer message, boolean waiting) {
        if (isChannelOpen()) {
            DataChannel dataChannel = this.dataChannel;
            if (dataChannel != null) {
                return sendBuffer(dataChannel, message, waiting);
            }
            return false;
        }
        Logger.error("RtcPeer", "dc closed");
        return false;
    }

    /**
     * The payload type must be a canonical SDP type such as "offer" or "answer"; the result
     * arrives in onSetSuccess or onSetFailure.
     */
    void setRemoteSdp(SdpPayload remote) {
        SessionDescription description = new SessionDescription(
                SessionDescription.Type.fromCanonicalForm(remote.getType()), remote.getSdp());
        peerConnection.setRemoteDescription(this, description);
    }

    /**
     * Returns true when a wait was pending on entry, which makes handleAckBuffer consume the ack
     * byte. The flag is checked again under sendLock before it is cleared and the waiting sender
     * is woken.
     */
    boolean releaseAckWait() {
        if (waitingForAck) {
            synchronized (sendLock) {
                if (waitingForAck) {
                    waitingForAck = false;
                    try {
                        sendLock.notifyAll();
                    } catch (Throwable ignored) {
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    synchronized void addIceCandidate(IceCandidate icd, Peer peer) {
        peerConnection.addIceCandidate(icd);
    }

    void addPeer(Peer peer) {
        peers.add(peer);
    }

    /**
     * Unlike createOffer, this does not check swapping; the generated answer reaches currentPeer
     * through onCreateSuccess.
     */
    synchronized void createAnswer(Peer peer) {
        currentPeer = peer;
        this.peerConnection.createAnswer(this, constraints);
        scheduleSwapTimeout();
    }

    /**
     * Ignored while a swap is running or a channel already exists. The channel is created before
     * the offer so that the offer describes it. If creation throws, the swap is cleared and every
     * peer is removed with reason disconnect.
     */
    synchronized void createOffer(Peer peer) {
        if (!swapping && dataChannel == null) {
            currentPeer = peer;
            try {
                createDataChannel();
            } catch (Throwable tr) {
                Logger.error("RtcPeer", Log.getStackTraceString(tr));
                clearSwap();
                notifyPeers(false, "disconnect");
                return;
            }
            this.peerConnection.createOffer(this, constraints);
            scheduleSwapTimeout();
        }
    }

    @Override
    public void onBufferedAmountChange(long previousAmount) {
        logDebug("onBufferedAmountChange(" + previousAmount + ")");
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState peerConnectionState) {
        logDebug("onConnectionChange:(" + peerConnectionState.name() + ")");
    }

    @Override
    public void onCreateFailure(String error) {
        logDebug("onCreateFailure(" + error + ")");
        clearSwap();
        Logger.error("RtcPeer", "create failure");
        notifyPeers(false, "disconnect");
    }

    /**
     * Applies the description locally, then sends its type and SDP text to currentPeer from the
     * executor; if clearSwap ran first, nothing is sent.
     */
    @Override
    public void onCreateSuccess(final SessionDescription description) {
        logDebug("onCreateSuccess");
        peerConnection.setLocalDescription(RtcPeer.this, description);
        post(new Runnable() {
            @Override
            public void run() {
                Peer sender = currentPeer;
                if (sender != null) {
                    sender.sendSignaling(description.type.canonicalForm(),
                            new Pair<>("sdp", description.description));
                }
            }
        });
    }

    /**
     * Fires on the side that did not create the channel. Any held channel is closed before the
     * remote one is adopted and observed, so only one channel is ever held.
     */
    @Override
    public void onDataChannel(DataChannel dataChannel) {
        logDebug("onDataChannel");
        clearSwap();
        closeDataChannel();
        synchronized (RtcPeer.this) {
            this.dataChannel = dataChannel;
            this.dataChannel.registerObserver(RtcPeer.this);
        }
    }

    /**
     * Each local candidate is forwarded to currentPeer, with its m-line index sent as a decimal
     * string.
     */
    @Override
    public void onIceCandidate(final IceCandidate icd) {
        logDebug("onIceCandidate(" + icd.serverUrl + ")");
        post(new Runnable() {
            @Override
            public void run() {
                Peer target = currentPeer;
                if (target != null) {
                    target.sendSignaling("candidate",
                            new Pair<>("candidate", icd.sdp),
                            new Pair<>("sdp_mline_index", String.valueOf(icd.sdpMLineIndex)),
                            new Pair<>("sdp_mid", icd.sdpMid));
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        logDebug("onIceCandidatesRemoved");
    }

    /**
     * Only DISCONNECTED, which uses reason breakoff, and FAILED, which uses reason disconnect,
     * remove the peers; other states are only logged.
     */
    @Override
    public void onIceConnectionChange(final PeerConnection.IceConnectionState iceState) {
        logDebug("onIceConnectionChange(" + iceState.name() + ")");
        post(new Runnable() {
            @Override
            public void run() {
                if (iceState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    clearSwap();
                    Logger.error("RtcPeer", "ice disconnect");
                    notifyPeers(false, "breakoff");
                } else if (iceState == PeerConnection.IceConnectionState.FAILED) {
                    clearSwap();
                    Logger.error("RtcPeer", "ice connect failed");
                    notifyPeers(false, "disconnect");
                }
            }
        });
    }

    @Override
    public void onIceConnectionReceivingChange(boolean receiving) {
        logDebug("onIceConnectionReceivingChange:" + receiving);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        logDebug("onIceGatheringChange(" + iceGatheringState.name() + ")");
    }

    @Override
    public void onMessage(final DataChannel.Buffer buffer) {
        // Ack bytes are handled inline before posting, so releasing a waiting sender does not
        // queue behind posted tasks.
        if (handleAckBuffer(buffer)) {
            return;
        }
        // The buffer is valid only during this callback, so it is parsed (parsing copies what it
        // keeps) before the rest is posted.
        final PeerEvent event = PeerEvent.parse(buffer);
        post(new Runnable() {
            @Override
            public void run() {
                if (event != null) {
                    // Type 5 events are answered with the ack byte without waiting, so this reply
                    // does not block the executor thread.
                    if (event.getType() == 5) {
                        DataChannel.Buffer payload = new DataChannel.Buffer(ByteBuffer.wrap(ackPayload), false);
                        sendMessage(payload, false);
                    }
                    logDebug("onMessage:" + event);
                    Peer peer = findPeer(event);
                    if (peer != null) {
                        peer.receive(event);
                    } else {
                        Logger.error("RtcPeer", "not found peer:" + event);
                    }
                } else {
                    logDebug("onMessage:null");
                }
            }
        });
    }

    @Override
    public void onRenegotiationNeeded() {
        logDebug("onRenegotiationNeeded");
    }

    @Override
    public void onSelectedCandidatePairChanged(CandidatePairChangeEvent candidatePairChangeEvent) {
        logDebug("onSelectedCandidatePairChanged:");
    }

    @Override
    public void onSetFailure(String error) {
        logDebug("onSetFailure(" + error + ")");
        clearSwap();
        Logger.error("RtcPeer", "set failure");
        notifyPeers(false, "disconnect");
    }

    @Override
    public void onSetSuccess() {
        logDebug("onSetSuccess");
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        logDebug("onSignalingChange(" + signalingState.name() + ")");
    }

    @Override
    public void onStandardizedIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        logDebug("onStandardizedIceConnectionChange:(" + iceConnectionState.name() + ")");
    }

    /**
     * The state is read when the posted task runs, so a channel closed in the meantime gives null
     * and nothing happens. Any non-null state ends the swap. CLOSED removes every peer with reason
     * breakoff, and OPEN marks every peer connected.
     */
    @Override
    public void onStateChange() {
        post(new Runnable() {
            @Override
            public void run() {
                DataChannel.State state = getChannelState();
                if (state != null) {
                    logDebug("onStateChange(" + state.name() + ")");
                    clearSwap();
                    if (state == DataChannel.State.CLOSED) {
                        Logger.error("RtcPeer", "dc closed");
                        notifyPeers(false, "breakoff");
                    } else if (state == DataChannel.State.OPEN) {
                        notifyPeers(true, "");
                    }
                }
            }
        });
    }

    String getLabel() {
        return channelLabel;
    }

    /**
     * Created lazily with double-checked locking on the volatile field, so concurrent first calls
     * share one single-thread executor whose threads belong to sendThreadGroup.
     */
    ExecutorService getSendExecutor() {
        if (sendExecutor == null) {
            synchronized (RtcPeer.this) {
                if (sendExecutor == null) {
                    sendExecutor = Executors.newSingleThreadExecutor(
                            new NamedThreadFactory("send-thread", "RtcPeer", sendThreadGroup));
                }
            }
        }
        return sendExecutor;
    }

    /**
     * Puts the peer's type in the top byte and a counter in the lower bits; for example type 2
     * with counter 5 gives 0x02000005. When the counter reaches 0x7FFFFF, that value is still
     * returned and compareAndSet resets the counter to 0, but only if no other thread has moved it
     * on.
     */
    int nextMessageId(Peer peer) {
        int id = messageIdCounter.incrementAndGet();
        if (id == 0x7FFFFF) {
            messageIdCounter.compareAndSet(id, 0);
        }
        return ((peer.getType() << 24)) | id;
    }

    /**
     * Reads back the top byte written by nextMessageId; for example 0x02000005 gives 2.
     */
    static byte highByte(int v) {
        return (byte) (v >> 24);
    }

    private void post(Runnable r) {
        webrtcExecutor.execute(r);
    }

    /**
     * Only a non-binary buffer holding exactly one byte equal to the ack value qualifies. It is
     * consumed only if a sender was waiting; otherwise it goes on to PeerEvent.parse. get(0) reads
     * by index and leaves the buffer position unchanged.
     */
    private boolean handleAckBuffer(DataChannel.Buffer rb) {
        if (!rb.binary) {
            if (rb.data.remaining() == 1 && rb.data.get(0) == 6) {
                return releaseAckWait();
            }
        }
        return false;
    }

    /**
     * On failure the channel is closed first. The snapshot keeps the loop valid if peers change
     * meanwhile. Success marks each peer connected, and failure removes each one with the reason.
     */
    private void notifyPeers(boolean status, String reason) {
        // Closing first sets dataChannel to null, so sends made during removal fail at the open
        // check.
        if (!status) {
            closeDataChannel();
        }
        Object[] currents = peers.toArray();
        for (Object obj : currents) {
            Peer peer = (Peer) obj;
            if (status) {
                peer.markConnected();
            } else {
                peer.remove(reason);
            }
        }
    }

    /**
     * Any held channel is closed first. Registering this object as observer routes the new
     * channel's state changes and messages to onStateChange and onMessage.
     */
    private void createDataChannel() {
        closeDataChannel();
        synchronized (RtcPeer.this) {
            dataChannel = peerConnection.createDataChannel("dc:" + channelLabel, channelInit);
            dataChannel.registerObserver(this);
        }
    }

    /**
     * The field is cleared before the channel is closed, so other threads stop using it; failures
     * in close or dispose are only logged. The outer null check skips the lock when there is
     * nothing to close.
     */
    private void closeDataChannel() {
        if (this.dataChannel != null) {
            synchronized (RtcPeer.this) {
                if (dataChannel != null) {
                    DataChannel channel = dataChannel;
                    this.dataChannel = null;
                    try {
                        channel.close();
                        channel.dispose();
                    } catch (Throwable tr) {
                        Log.e("RtcPeer", Log.getStackTraceString(tr));
                    }
                }
            }
        }
    }

    /**
     * Returns the first peer that accepts the event, or null.
     */
    private Peer findPeer(PeerEvent event) {
        if (peers.isEmpty()) {
            return null;
        }
        Object[] currents = peers.toArray();
        for (Object obj : currents) {
            Peer peer = (Peer) obj;
            if (peer.accepts(event)) {
                return peer;
            }
        }
        return null;
    }

    /**
     * Null means there is no channel or state() threw, and isChannelOpen treats both as closed.
     */
    private DataChannel.State getChannelState() {
        DataChannel dataChannel = this.dataChannel;
        if (dataChannel != null) {
            try {
                return dataChannel.state();
            } catch (Throwable tr) {
                Logger.error("RtcPeer", Log.getStackTraceString(tr));
                return null;
            }
        } else {
            return null;
        }
    }

    boolean isChannelOpen() {
        return getChannelState() == DataChannel.State.OPEN;
    }

    /**
     * Returns true when the removed peer was the last one; the connection is then torn down, and
     * because both executors are shut down, this object cannot be reused.
     */
    boolean removePeer(Peer peer) {
        peers.remove(peer);
        if (peers.isEmpty()) {
            closeConnection();
            return true;
        }
        return false;
    }

    private void logDebug(String msg) {
        Logger.log(Log.INFO, "RtcPeer", msg);
    }

    /**
     * The peer connection is closed and disposed before the data channel. shutdown lets tasks that
     * are already queued run, but later posts are rejected.
     */
    private void closeConnection() {
        peerConnection.close();
        peerConnection.dispose();
        closeDataChannel();
        webrtcExecutor.shutdown();
        ExecutorService executor = sendExecutor;
        if (executor != null) {
            executor.shutdown();
        }
    }
}
