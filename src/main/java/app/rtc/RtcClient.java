/*
 * Runs one process-wide signalling client that keeps a Socket.IO websocket to the configured
 * server and uses it to set up WebRTC data-channel peers for rooms keyed by a byte type.
 * createSocket signs the connection query, registers the SocketHandler listeners and connects.
 * Server events such as config, joined, message and kick_peer then drive RoomManager and the
 * peers, mostly on a single-thread scheduled executor that also runs peer pause timers and release
 * work. RemotePeer binds one room member to an RtcPeer shared by member id through rtcPeers. The
 * tri-state allowed flag, set from config or a 401 reply, gates joins, reports and broadcasts.
 */
package app.rtc;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.fxlcy.anative.Native;

import app.cache.m3u8.SegmentCacheState;

import app.channel.ChannelInfo;
import app.thread.NamedThreadFactory;
import app.core.AppHolder;
import app.kernel.NetworkWatcher;
import app.rtc.packet.TransferStream;
import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.rtc.message.PeerEvent;
import app.sdk.core.rtc.message.PeerSignal;
import app.sdk.core.rtc.signal.SdpPayload;
import app.store.RoomStore;
import app.util.Cancelable;
import app.util.Crypto;
import app.util.Logger;
import app.util.Predicate;

import java.io.Closeable;
import java.net.ProtocolException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * RTC 连接控制类
 * 实现加入房间，发送消息
 * */
@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions", "UnusedReturnValue"})
public final class RtcClient {
    // Async socket handlers, posted tasks and pause timers all run on this one thread, one task at
    // a time. schedule reads its delays as seconds.
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new NamedThreadFactory("rtcClient-single-thread", "RtcClient")
    );
    // Options of the current socket. refreshSign rewrites their query string in place with a fresh
    // sign.
    private IO.Options socketOptions;
    // Tri-state gate. It is null until a config arrives and is reset to null by createSocket. It
    // is true when config enables p2p, and false when config disables it or the server answers 401
    // Unauthorized. Both isAllowed and isRejected read false for null.
    private Boolean allowed = null;
    // The manager is given this client and a factory that builds RemotePeer instances for the
    // rooms' members.
    private final RoomManager roomManager = new RoomManager(this, RemotePeer::new);
    // Shared WebRTC connections keyed by the member's ChannelInfo key alone, without scene, so
    // RemotePeers for the same member in different rooms use one RtcPeer. It is a plain HashMap
    // with no locking of its own.
    private final Map<String, RtcPeer> rtcPeers = new HashMap<>();
    // Consecutive timeouts after which a peer is reported rejected. Each config replaces it.
    private int overtimeNum = 10;
    // Only acts when the server has rejected this client. Once the network is available again, it
    // builds a new socket if there is none or the current one is not connected. In the null and
    // allowed states nothing happens here.
    private final NetworkWatcher.ConnectionListener connectionListener = new NetworkWatcher.ConnectionListener() {
        @Override
        public void onStateChanged(NetworkWatcher.ConnectionState state) {
            if (state.isAvailable()) {
                if (isRejected()) {
                    Socket s = socket;
                    if (s == null || !s.connected()) {
                        createSocket();
                    }
                }
            }
        }
    };
    // Volatile so the unlocked first check in getInstance sees a fully built client.
    private static volatile RtcClient instance;
    private Socket socket;
    private SocketHandler socketHandler;
    // Server time of the last sign, in the same units as the 3000 threshold in refreshSign. A
    // value of -1 forces a new sign, and createSocket resets it to -1.
    private long lastSignTime = -1;
    // Built once from the first config and kept for every later RtcPeer. It is null until then,
    // and RtcPeers created before any config receive null.
    private List<PeerConnection.IceServer> iceServers;
    // Seconds a peer may stay idle before its pause timer removes it, since schedule uses
    // TimeUnit.SECONDS. The default 180 means three minutes until a config overrides it.
    int peerFreeTime = 180;
    final PeerConnectionFactory factory;

    // The network listener is registered before the socket is built. If signing or socket creation
    // fails, createSocket throws RuntimeException, which escapes getInstance and leaves instance
    // null, so the next call tries again.
    private RtcClient() {
        NetworkWatcher.getInstance().addListener(connectionListener);
        factory = PeerConnectionFactoryHolder.getInstance().getFactory();
        createSocket();
    }

    // Requires socket to be set, which createSocket does before calling this.
    private void connectSocket() {
        if (!socket.connected()) {
            socket.connect();
        }
    }

    // Double-checked locking on the class, the same lock release uses when it clears instance.
    public static RtcClient getInstance() {
        if (instance == null) {
            synchronized (RtcClient.class) {
                if (instance == null) {
                    instance = new RtcClient();
                }
            }
        }
        return instance;
    }

    // Receives the "reusing" signal that getOrCreateRtcPeer sends when an already open RtcPeer is
    // shared. Nothing is done on receipt.
    private static class ReusingHandler implements MessageHandler {
        @Override
        public void onMessage(Peer peer, String target, JSONObject body) {
        }
    }

    // Applies the remote answer SDP. The error is caught here, so messageListener's fallback that
    // removes the peer is not reached for a bad answer.
    private class AnswerHandler implements MessageHandler {
        @Override
        public void onMessage(Peer peer, String target, JSONObject body) {
            try {
                peer.setRemoteSdp(new SdpPayload(target, body.getString("sdp")));
            } catch (Throwable e) {
                log(Log.ERROR, Log.getStackTraceString(e));
            }
        }
    }

    // The remote SDP must be set before createAnswer, because the answer is built against it. A
    // failure at either step is only logged.
    private class OfferHandler implements MessageHandler {
        @Override
        public void onMessage(Peer peer, String target, JSONObject body) {
            try {
                peer.setRemoteSdp(new SdpPayload(target, body.getString("sdp")));
                peer.createAnswer();
            } catch (Throwable e) {
                log(Log.ERROR, Log.getStackTraceString(e));
            }
        }
    }

    // sdp_mline_index arrives as a string and is parsed to int. A missing field or a non-numeric
    // index is logged and the candidate dropped.
    private class CandidateHandler implements MessageHandler {

        @Override
        public void onMessage(Peer peer, String target, JSONObject body) {
            if (peer != null) {
                try {
                    IceCandidate candidate = new IceCandidate(
                            body.getString("sdp_mid"),
                            Integer.parseInt(body.getString("sdp_mline_index")),
                            body.getString("candidate")
                    );
                    peer.addCandidate(candidate);
                } catch (Throwable e) {
                    log(Log.ERROR, Log.getStackTraceString(e));
                }
            }
        }
    }

    // One handler per value of a message's "type" field, looked up in SocketHandler.handlers.
    private interface MessageHandler {
        void onMessage(Peer peer, String target, JSONObject body);
    }

    // Adapts a socket event to handle(). Guarded listeners go silent once their SocketHandler is
    // disposed. Async ones run prepare on the emitting thread and handle on the executor.
    private abstract class SocketEventListener implements Emitter.Listener {
        private final String eventName;
        private final boolean async;
        private final boolean guarded;
        private final SocketHandler handler;

        /**
         * Defaults to async and guarded.
         */
        public SocketEventListener(SocketHandler handler, String name) {
            this(handler, name, true, true);
        }

        /**
         * An unguarded listener keeps no handler, so isSkipped never reads through a null
         * reference.
         */
        public SocketEventListener(SocketHandler handler, String name, boolean async, boolean guarded) {
            this.eventName = name;
            this.async = async;
            this.guarded = guarded;
            if (guarded) {
                this.handler = handler;
            } else {
                this.handler = null;
            }
        }

        /**
         * Hook for work that must happen at once on the emitting thread. It is only called on the
         * async path.
         */
        protected void prepare(Object... args) {
        }

        private boolean isSkipped() {
            if (!guarded) {
                return false;
            }
            return handler.disposed;
        }

        public abstract void handle(Object... args);

        /**
         * For async listeners the disposed check runs twice, on arrival and again on the executor,
         * because closeSocket may dispose the handler between posting and running. Sync listeners
         * run handle directly on the emitting thread.
         */
        @Override
        public final void call(final Object... args) {
            if (isSkipped()) return;
            log(Log.ERROR, eventName + ":" + Arrays.toString(args));
            if (!async) {
                handle(args);
                return;
            }
            prepare(args);
            post(new Runnable() {
                @Override
                public void run() {
                    if (isSkipped()) return;
                    handle(args);
                }
            });
        }
    }

    // Lazily builds a JSON argument. sendChecked replaces each supplier in the argument array with
    // its result just before emitting, so the JSON is built only when the socket is usable.
    public interface JsonSupplier {
        JSONObject get() throws Throwable;
    }

    // Holds the listeners for one socket. closeSocket disposes it and createSocket builds a new
    // one, so late events from an old socket are dropped through disposed.
    private class SocketHandler {
        private volatile boolean disposed = false;
        private final Map<String, MessageHandler> handlers = new HashMap<>();
        /**
         * Synchronous, so on the emitting thread the sign is refreshed for the next attempt and
         * all rooms are closed at once.
         */
        private final SocketEventListener disconnectListener = new SocketEventListener(this, "onDisConnected", false, true) {
            @Override
            public void handle(Object... args) {
                refreshSign();
                roomManager.closeAll();
            }
        };

        private final SocketEventListener connectListener = new SocketEventListener(this, "onConnected", true, true) {
            @Override
            public void handle(Object... args) {
            }
        };

        /**
         * Synchronous, so the sign is renewed before the connection attempt goes ahead.
         */
        private final SocketEventListener connectingListener = new SocketEventListener(this, "onConnecting", false, true) {
            @Override
            public void handle(Object... args) {
                refreshSign();
            }
        };

        /**
         * Unguarded, so it refreshes the sign even after its SocketHandler has been disposed.
         */
        private final SocketEventListener reconnectListener = new SocketEventListener(this, "onReconnect", false, false) {
            @Override
            public void handle(Object... args) {
                refreshSign();
            }
        };

        /**
         * prepare refreshes the sign at once. handle then checks for an EngineIOException caused
         * by a ProtocolException whose message contains '401 Unauthorized'. On a match, allowed
         * becomes false and socket and rooms are released with allowed kept, so connectionListener
         * can rebuild the socket later. Any other connect error changes nothing here.
         */
        private final SocketEventListener connectErrorListener = new SocketEventListener(this, "onConnectError") {
            @Override
            protected void prepare(Object... args) {
                refreshSign();
            }

            @Override
            public void handle(Object... args) {
                if (args.length > 0) {
                    Object err = args[0];
                    if (err instanceof EngineIOException) {
                        Throwable element = ((EngineIOException) err).getCause();
                        if (element instanceof ProtocolException) {
                            String msg = element.getMessage();
                            if (msg != null && msg.contains("'401 Unauthorized'")) {
                                log(Log.ERROR, "401 Unauthorized");
                                allowed = false;
                                release(false, false);
                            }
                        }
                    }
                }
            }
        };

        private final SocketEventListener joinedListener = new SocketEventListener(this, "onJoined") {

            // 解析 "<id>-<scene>" 形式的成员标识
            private ChannelInfo parseKey(String value) {
                if (value == null) {
                    return null;
                }
                // The last '-' splits the value, so ids that contain '-' survive. For example,
                // "ab-cd-2" gives id "ab-cd" and scene 2. "abc" has no '-' and gives null, and
                // "abc-x" fails parseInt and gives null through the catch.
                int pos = value.lastIndexOf("-");
                if (pos < 0) {
                    return null;
                }
                try {
                    String id = value.substring(0, pos);
                    String scene = value.substring(pos + 1);
                    return ChannelInfo.of(id, Integer.parseInt(scene));
                } catch (Throwable th) {
                    return null;
                }
            }

            @Override
            public void handle(Object... args) {
                // With channel_no present, the room is found or created by that type. Otherwise it
                // is looked up by channel key and scene. If no room matches, a leave is sent for
                // that channel and nothing else changes.
                try {
                    JSONObject body = (JSONObject) args[0];
                    ChannelInfo ch = parseChannel(body);

                    Room room = null;
                    if (!body.isNull("channel_no")) {
                        // The int is narrowed to a byte, so values outside -128..127 wrap, for
                        // example 257 becomes 1.
                        byte type = (byte) body.getInt("channel_no");
                        room = roomManager.getOrCreateRoom(type);
                    } else {
                        room = roomManager.findRoomByKey(ch);
                    }

                    if (room == null) {
                        sendLeave(ch);
                        return;
                    }

                    RoomStore store = RoomStore.forType(room.type);
                    // The uuid is written both to this room type's store and to the session.
                    String uuid = body.getString("uuid");
                    store.setUuid(uuid);
                    AppHolder.getInstance().getConfig().getSession().setUuid(uuid);

                    // An absent, null or empty token leaves the stored token as it was.
                    if (!body.isNull("token")) {
                        String token = body.getString("token");
                        if (!TextUtils.isEmpty(token)) {
                            store.setToken(token);
                        }
                    }

                    // The room is attached to the channel before peers are created. This client
                    // then starts an offer to every member listed. Entries that parseKey rejects
                    // are skipped.
                    room.attach(ch);
                    if (!body.isNull("peers")) {
                        JSONArray peers = body.getJSONArray("peers");
                        for (int i = 0; i < peers.length(); i++) {
                            ChannelInfo peerKey = parseKey(peers.getString(i));
                            if (peerKey != null) {
                                Peer peer = room.getOrCreatePeer(peerKey, true, true);
                                peer.createOffer();
                            }
                        }
                    }
                    room.updateCapacity();
                } catch (Throwable e) {
                    log(Log.ERROR, Log.getStackTraceString(e));
                }
            }
        };

        /**
         * Routes a peer message by its "type" to the handlers map. Unknown types and unmatched
         * peers are ignored, and a missing field ends in the outer catch. If a handler throws, the
         * peer is removed with a null reason, so no peer_state is sent.
         */
        private final SocketEventListener messageListener = new SocketEventListener(this, "onMessage") {
            @Override
            public void handle(Object... args) {
                try {
                    JSONObject body = (JSONObject) args[0];
                    String target = body.getString("type");
                    ChannelInfo roomKey = parseChannel(body);
                    ChannelInfo peerKey = parseSender(body);

                    Peer peer = roomManager.getPeer(roomKey, peerKey, true, false);
                    if (peer != null) {
                        MessageHandler handler = handlers.get(target);
                        if (handler != null) {
                            try {
                                handler.onMessage(peer, target, body);
                            } catch (Throwable ignore) {
                                peer.remove(null);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        };

        private final SocketEventListener configListener = new SocketEventListener(this, "onConfig") {
            // Runs only while iceServers is null. Configured STUN urls and two fixed ones are
            // merged through a HashSet, so duplicates collapse and order is not kept. A url the
            // builder rejects is printed and skipped.
            private void applyIceServers(RtcConfig config) {
                if (iceServers != null) {
                    return;
                }
                List<String> configured = config.getStunServers();
                Set<String> urls = new HashSet<>();
                if (configured != null && !configured.isEmpty()) {
                    urls.addAll(configured);
                }
                urls.add("stun:stun.ideasip.com");
                urls.add("stun:stun.schlund.de");
                List<PeerConnection.IceServer> servers = new ArrayList<>();
                for (String url : urls) {
                    try {
                        PeerConnection.IceServer server = PeerConnection.IceServer.builder(url).createIceServer();
                        servers.add(server);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                iceServers = servers;
            }

            @Override
            public void handle(Object... args) {
                try {
                    JSONObject body = (JSONObject) args[0];
                    // The second argument tells the parser whether ICE servers are still unset.
                    RtcConfig config = RtcConfig.parse(body, iceServers == null);
                    applyIceServers(config);
                    // allowed is set before the checks below. If config disables p2p,
                    // release(false, false) drops socket and rooms but keeps allowed false, which
                    // lets connectionListener rebuild the socket on the next network change.
                    allowed = config.isP2pEnabled();
                    RtcClient.this.overtimeNum = config.getOvertimeNum();
                    peerFreeTime = config.getPeerFreeTime();
                    AppHolder.getInstance().getConfig().getSession().update(config);
                    RoomStore.setFlowReportInterval(config.getFlowReportInterval());
                    RoomStore.setFlowReportHost(config.getFlowReportHost());
                    roomManager.setReportInterval(config.getCacheReportInterval());
                    if (isAllowed()) {
                        roomManager.setSections(config.getSection());
                    } else if (isRejected()) {
                        release(false, false);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Arguments are positional: channel key, peer key, channel scene and peer scene.
         */
        private final SocketEventListener kickPeerListener = new SocketEventListener(this, "onKickPeer") {

            // Scenes may arrive as Integer or as text. For example "3" gives 3, while non-numeric
            // text throws and is logged by handle.
            private int parseId(Object input) {
                return input instanceof Integer ? (Integer)input : Integer.parseInt(input.toString());
            }

            @Override
            public void handle(Object... args) {
                try {
                    String channel = args[0].toString();
                    String peer = args[1].toString();
                    int channelScene = parseId(args[2]);
                    int peerScene = parseId(args[3]);
                    ChannelInfo roomKey = ChannelInfo.of(channel, channelScene);
                    ChannelInfo peerKey = ChannelInfo.of(peer, peerScene);
                    // The kicked peer is removed with a null reason, so no peer_state is reported
                    // back.
                    Peer kicked = roomManager.getPeer(roomKey, peerKey, false, false);
                    if (kicked != null) {
                        kicked.remove(null);
                    } else {
                        Logger.info("RtcClient", "kick peer not found");
                    }
                } catch (Throwable e) {
                    Logger.info("RtcClient", Log.getStackTraceString(e));
                }
            }
        };

        /**
         * These four keys are the only message types messageListener acts on.
         */
        private SocketHandler() {
            handlers.put("offer", new OfferHandler());
            handlers.put("answer", new AnswerHandler());
            handlers.put("candidate", new CandidateHandler());
            handlers.put("reusing", new ReusingHandler());
        }

        /**
         * Binds to the current socket field, so createSocket must assign socket before
         * registering.
         */
        private void on(String eventName, Emitter.Listener listener) {
            socket.on(eventName, listener);
        }

        /**
         * off() removes every listener, and disposed stops tasks that were already posted.
         */
        private void dispose() {
            socket.off();
            disposed = true;
        }
    }

    // A missing from_uuid or from_scene throws JSONException to the caller.
    private static ChannelInfo parseSender(JSONObject body) throws JSONException {
        String id = body.getString("from_uuid");
        int scene = body.getInt("from_scene");
        return ChannelInfo.of(id, scene);
    }

    // A missing channel or scene throws JSONException to the caller.
    private static ChannelInfo parseChannel(JSONObject body) throws JSONException {
        String ch = body.getString("channel");
        int scene = body.getInt("scene");
        return ChannelInfo.of(ch, scene);
    }

    // Synchronized on the client. It tears down any previous socket first and sets lastSignTime to
    // -1, so refreshSign always signs anew. It also resets allowed so the next config decides. On
    // failure it logs and rethrows as RuntimeException, leaving socket null.
    private synchronized void createSocket() {
        Logger.info("RtcClient", "socket created");
        closeSocket();
        try {
            lastSignTime = -1;
            IO.Options options = new IO.Options();
            // Websocket transport only. randomizationFactor jitters the library's reconnect
            // delays.
            options.transports = new String[]{"websocket"};
            options.randomizationFactor = 0.6f;
            socketOptions = options;
            // The sign must be in the options' query before IO.socket reads them.
            if (!refreshSign()) {
                throw new RuntimeException("create sign fail");
            }
            socket = IO.socket(AppHolder.getInstance().getConfig().getServerUrl(), options);
        } catch (Throwable e) {
            log(Log.ERROR, Log.getStackTraceString(e));
            throw new RuntimeException(e);
        }
        allowed = null;

        // All listeners are bound before connectSocket, so no early event is missed.
        socketHandler = new SocketHandler();
        socketHandler.on("connect_error", socketHandler.connectErrorListener);
        socketHandler.on("message", socketHandler.messageListener);
        socketHandler.on("joined", socketHandler.joinedListener);
        socketHandler.on("connecting", socketHandler.connectingListener);
        socketHandler.on("connect", socketHandler.connectListener);
        socketHandler.on("disconnect", socketHandler.disconnectListener);
        socketHandler.on("reconnect", socketHandler.reconnectListener);
        socketHandler.on("config", socketHandler.configListener);
        socketHandler.on("kick_peer", socketHandler.kickPeerListener);
        connectSocket();
    }

    // The handler is disposed before disconnecting, which removes the listeners. The disconnect
    // caused here therefore never reaches disconnectListener's closeAll.
    private synchronized void closeSocket() {
        if (socketHandler != null) {
            socketHandler.dispose();
            socketHandler = null;
        }
        if (socket != null) {
            socket.disconnect();
            socket.close();
            socket = null;
        }
    }

    public boolean hasRoom(byte type) {
        return roomManager.getRoom(type) != null;
    }

    // Does nothing without an instance and never creates one.
    public static void removeRoom(byte type) {
        RtcClient client = instance;
        if (client != null) {
            client.doRemoveRoom(type);
        }
    }

    /**
     * Ends the process's client, if any, through release's destroy branch; allowed is reset so a
     * connectivity change no longer reopens its socket.
     */
    public static void destroy() {
        RtcClient client = instance;
        if (client != null) {
            client.release(true, true);
        }
    }

    private void doRemoveRoom(byte type) {
        roomManager.removeRoom(type);
    }

    // The room is created whether or not the client is allowed.
    public void joinRoom(byte type, String roomName, SegmentCacheState strategy) {
        Room room = roomManager.getOrCreateRoom(type);
        room.join(roomName, strategy);
    }

    // Returns false when not allowed, which includes before the first config, or when sendEvent
    // cannot send. getJoinInfo runs only at send time.
    boolean sendJoin(Room room) {
        if (isAllowed()) {
            return sendEvent("join", (JsonSupplier) room::getJoinInfo);
        }
        return false;
    }

    public void detachRoom(ChannelInfo rk) {
        Room room = roomManager.findRoomByKey(rk);
        if (room != null) {
            room.detach();
        }
    }

    // Sent only when allowed. The send result is not used.
    void sendLeave(ChannelInfo rk) {
        if (isAllowed()) {
            sendEvent("leave", rk.getKey(), rk.getScene());
        }
    }

    // Keeps allowed, so only the socket and rooms go.
    void pauseAll() {
        release(false, false);
        log(Log.ERROR, "all room pause");
    }

    void onRoomNotFound(ChannelInfo rk) {
        log(Log.ERROR, "room not found:" + rk);
    }

    // Returns false only when not allowed, and true even when nothing was sent. The report is
    // emitted only if the built report JSON is non-null. After a successful emit, a room that can
    // accept more also sends dispatch for its key and scene and resets its accept state.
    public boolean report(byte type) {
        if (!isAllowed()) {
            return false;
        }
        Room room = roomManager.getRoom(type);
        if (room != null && room.hasChannel()) {
            // args[0] is the already built report JSON, since sendChecked resolves suppliers
            // before calling the predicate.
            Predicate<Object[], Boolean> checker = args -> args != null && args[0] != null;
            Runnable after = () -> {
                if (room.canAcceptMore()) {
                    ChannelInfo ri = room.roomKey;
                    sendEvent("dispatch", ri.getKey(), ri.getScene());
                    room.resetAccept();
                }
            };
            sendChecked("report", checker, after, (JsonSupplier) room::getReportInfo);
        }
        return true;
    }

    // Builds the peer message payload. channel and from_scene come from the room key, to_uuid and
    // scene from the member. Option pairs are then added as extra string fields, and a key already
    // present is replaced by JSONObject.put.
    @SafeVarargs
    private final void sendMessage(
            final ChannelInfo from,
            final ChannelInfo to,
            final String messageType,
            final Pair<String, String>... options
    ) {
        sendEvent("message", (JsonSupplier) () -> {
            JSONObject json = new JSONObject();
            json.put("channel", from.getKey());
            json.put("from_scene", from.getScene());
            json.put("scene", to.getScene());
            json.put("to_uuid", to.getKey());
            json.put("type", messageType);
            for (Pair<String, String> option : options) {
                json.put(option.first, option.second);
            }
            return json;
        });
    }

    // Returns false when rejected or when the socket is not connected, and the latter also
    // triggers a rebuild. Otherwise it returns true, even if a supplier threw or the predicate
    // blocked the send. The args array is overwritten in place.
    private boolean sendChecked(
            String event,
            Predicate<Object[], Boolean> param,
            Runnable after,
            Object... args
    ) {
        // isRejected is checked first, so a rejected client never rebuilds its socket from here.
        if (isRejected() || !ensureSocket()) {
            return false;
        }
        try {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                if (arg instanceof JsonSupplier) {
                    args[i] = ((JsonSupplier)arg).get();
                }
            }
            if (param == null || param.invoke(args)) {
                socket.emit(event, args);
                log(Log.ERROR, "sendEvent(" + event + "):" + Arrays.toString(args));
                if (after != null) {
                    after.run();
                }
            }
        } catch (Throwable e) {
            log(Log.ERROR, Log.getStackTraceString(e));
        }
        return true;
    }

    // An empty or null message gives fail(-1), and a client that is not allowed gets disabled().
    // Otherwise the room is created if missing. On success, the peer chosen by the room starts a
    // transfer keyed by the message.
    public MediaFrame broadcast(byte type, String message) {
        if (TextUtils.isEmpty(message)) {
            return MediaFrame.fail((short) -1);
        }
        if (!isAllowed()) {
            return MediaFrame.disabled();
        }
        Room room = roomManager.getOrCreateRoom(type);
        MediaFrame result = room.broadcast(message);
        if (result.isSuccess()) {
            result.getPeer().startTransfer(result, message);
        }
        return result;
    }

    // A socket that is absent or still connecting counts as unusable. Rooms are closed and the
    // socket rebuilt, and false is returned, so the current send is dropped rather than queued.
    private boolean ensureSocket() {
        Socket s = socket;
        if (s != null && s.connected()) {
            return true;
        }
        roomManager.closeAll();
        createSocket();
        Logger.info("RtcClient", "socket abnormal state");
        return false;
    }

    private boolean sendEvent(String event, Object... args) {
        return sendChecked(event, null, null, args);
    }

    // Rebuilds only when there is no live handler. An existing socket with a live handler is left
    // as it is, even if disconnected.
    void resume() {
        SocketHandler s = socketHandler;
        if (s == null || s.disposed) {
            createSocket();
            log(Log.ERROR, "resume");
        }
    }

    // Returns false only when there are no options or signing threw. For example, with a sign made
    // at 10000, a call at 12500 (diff 2500) keeps it, while one at 13500 (diff 3500) signs again.
    private boolean refreshSign() {
        IO.Options so = socketOptions;
        if (so != null) {
            try {
                final long now = AppHolder.getInstance().getServerTime();
                // 签名缺失或与上次生成时间相差超过 3 秒时重新生成
                if (so.query == null || lastSignTime == -1 || Math.abs(now - lastSignTime) > 3000) {
                    lastSignTime = now;
                    so.query = "sign=" + createSign(now);
                }
                return true;
            } catch (Throwable e) {
                log(Log.ERROR, Log.getStackTraceString(e));
            }
        }
        return false;
    }

    // The payload holds the package name, account id, a random value from 0 to 65534, the server
    // time and Native.b(). It is encrypted with Native.a() and URL-encoded so it fits in the query
    // string.
    private String createSign(long serverTime) throws Throwable {
        AppHolder app = AppHolder.getInstance();
        AppHolder.RtcAccount account = app.getConfig();
        Context context = app.getContext();
        JSONObject payload = new JSONObject();
        payload.put("p", context.getPackageName());
        payload.put("id", account.getId());
        payload.put("r", (int) (Math.random() * 65535));
        payload.put("t", serverTime);
        payload.put("s", Native.b());
        String c = payload.toString();
        log(Log.ERROR, "sign:" + c);
        c = Crypto.encrypt(c, Native.a());
        return URLEncoder.encode(c, "utf-8");
    }

    // One member in one room. Several RemotePeers can share one RtcPeer through rtcPeers.
    private class RemotePeer implements Peer {
        private final ChannelInfo id;
        private final Room room;
        private final RtcPeer rtcPeer;
        /**
         * Volatile because the timer task clears it on the executor while schedulePause and
         * release replace it.
         */
        private volatile Cancelable pauseTimer;
        /**
         * Null until a state is first reported and again after createOffer or createAnswer.
         * Otherwise it holds the last reported active flag.
         */
        private Boolean connected = null;
        private String connectReason = null;
        /**
         * elapsedRealtime of the last timer arming, or -1 when no timer is pending.
         */
        private long pauseTime = -1;
        private volatile boolean started = false;
        /**
         * Incoming transfer streams keyed by stream id, filled by startTransfer and read by
         * receive.
         */
        private final ConcurrentHashMap<Integer, TransferStream> transfers = new ConcurrentHashMap<>();
        /**
         * Pending requests keyed by message id, completed by type 3 frames or woken by release.
         */
        private final ConcurrentHashMap<Integer, PeerListener> responseListeners = new ConcurrentHashMap<>();
        private final AtomicInteger rejectCount = new AtomicInteger(0);
        private final DataChannelServer server;
        /**
         * Lazily computed sender hash, where 0 means not computed yet.
         */
        private int cachedId = 0;
        private volatile boolean released = false;

        private RemotePeer(ChannelInfo id, Room room, boolean isRemote) {
            this.id = id;
            this.room = room;
            // Both id and room must be assigned before this call. When an RtcPeer with an open
            // channel is reused, getOrCreateRtcPeer calls sendSignaling and markConnected on this
            // half-built object, and those read room.roomKey and id.
            this.rtcPeer = getOrCreateRtcPeer(this);
            this.rtcPeer.addPeer(this);
            this.server = new DataChannelServer(this, rtcPeer);
        }

        private boolean isUsable() {
            if (released) {
                return false;
            }
            return rtcPeer.isChannelOpen();
        }

        /**
         * 0 streams before any state is known, 2 while connected, and 1 after being reported
         * inactive.
         */
        @Override
        public int getMaxStreams() {
            if (connected == null) {
                return 0;
            }
            return connected ? 2 : 1;
        }

        /**
         * The listener is registered before the message is sent, so a response that comes back
         * quickly finds it. Returns true once sent, whatever rtcPeer returns. An unusable peer
         * registers nothing.
         */
        @Override
        public boolean offerRequest(PeerSignal message, PeerListener listener) {
            if (isUsable()) {
                listener.onPeerRequest(this, message);
                responseListeners.put(message.getId(), listener);
                sendMessage(message);
                return true;
            }
            return false;
        }

        @Override
        public String getRoomId() {
            return room.roomName;
        }

        void refresh() {
            if (released) {
                return;
            }
            schedulePause();
            room.ensureConnected();
        }

        /**
         * Re-arms at most once every 3 seconds. For example, a refresh at 0 s arms the timer for
         * peerFreeTime seconds. A refresh at 2 s changes nothing, so the timer still fires 180 s
         * after 0 s. A refresh at 4 s cancels it and arms a new one.
         */
        synchronized void schedulePause() {
            long now = SystemClock.elapsedRealtime();
            if (pauseTime == -1 || now - pauseTime >= 3000) {
                Cancelable t = pauseTimer;
                if (t != null) {
                    t.dispose();
                    pauseTimer = null;
                }
                pauseTime = now;
                // When the timer fires, remove("breakoff") reports the peer inactive with that
                // reason and removes it from its room.
                pauseTimer = schedule(() -> {
                    pauseTimer = null;
                    pauseTime = -1;
                    Logger.info("RtcClient", "peer:" + id + " pause");
                    remove("breakoff");
                }, peerFreeTime);
            }
        }

        /**
         * A peer_state event goes out on the first call and whenever the active flag or the reason
         * changes. Its arguments are the room key, member key, room scene, and JSON with state 1
         * or 0 plus the reason. The room is then notified on every such change.
         */
        private void setState(boolean active, String reason) {
            if (connected == null || connected != active || !Objects.equals(reason, connectReason)) {
                ChannelInfo rk = room.roomKey;
                sendEvent(
                        "peer_state",
                        rk.getKey(), id.getKey(), rk.getScene(),
                        (JsonSupplier) () -> {
                            JSONObject o = new JSONObject();
                            o.put("state", active ? 1 : 0);
                            o.put("reason", reason);
                            return o;
                        }
                );
                this.connected = active;
                this.connectReason = reason;
                room.onPeerAdded(this);
            }
        }

        @Override
        public void markConnected() {
            setState(true, "");
        }

        @Override
        public void setTimedOut(boolean timedOut) {
            if (timedOut) {
                // overtimeNum consecutive timeouts mark the peer rejected, and any answered call
                // resets the count. With 10, the 10th in a row triggers it. Later ones send
                // nothing more because the state is unchanged.
                if (rejectCount.incrementAndGet() >= overtimeNum) {
                    setState(false, "rejected");
                }
            } else {
                rejectCount.set(0);
            }
        }

        /**
         * Any PeerSignal counts as activity and pushes back the pause timer. Type 5 is passed on
         * to RtcPeer as the isImage flag.
         */
        @Override
        public boolean sendMessage(PeerEvent pkt) {
            if (pkt instanceof PeerSignal) {
                refresh();
            }
            boolean isImage = pkt.getType() == 5;
            return rtcPeer.sendMessage(pkt.encode(), isImage);
        }

        @Override
        public byte getType() {
            return room.type;
        }

        @Override
        public ChannelInfo getId() {
            return id;
        }

        /**
         * The stream is registered under its id so receive can route frames to it. Signal 2 is
         * then sent with the key, the sender hash and the packet id. If the stream closes before
         * finishing, it is deregistered and signal 100 goes out with the same key and id.
         */
        @Override
        public void startTransfer(final MediaFrame packet, final String key) {
            final TransferStream channel = packet.getStream();
            channel.setOnClose(new Closeable() {
                @Override
                public void close() {
                    transfers.remove(channel.getId());
                    if (!channel.isFinished()) {
                        PeerSignal reply = new PeerSignal(
                                (short) 100,
                                key,
                                getHash(true),
                                packet.getId()
                        );
                        sendMessage(reply);
                    }
                }
            });

            transfers.put(channel.getId(), channel);
            PeerSignal p = new PeerSignal(
                    (short) 2,
                    key,
                    getHash(true),
                    packet.getId()
            );
            sendMessage(p);
        }

        /**
         * The sender hash combines the room key with this member's scene and is cached after first
         * use. The receiver side uses the room's hash.
         */
        @Override
        public int getHash(boolean isSender) {
            if (isSender) {
                if (cachedId == 0) {
                    cachedId = ChannelInfo.of(room.roomKey.getKey(), id.getScene()).hashCode();
                }
                return cachedId;
            }
            return room.getHash();
        }

        @Override
        public void addCandidate(IceCandidate candidate) {
            rtcPeer.addIceCandidate(candidate, this);
        }

        /**
         * Runs its room callback only the first time.
         */
        @Override
        public void activate() {
            if (!started) {
                started = true;
                room.onPeerRemoved(this);
            }
        }

        /**
         * A successful response refreshes the pause timer and activates the peer before it is sent
         * back. A null response sends nothing.
         */
        @Override
        public void receive(PeerEvent packet) {
            if (released) return;
            if (packet instanceof PeerSignal) {
                try {
                    PeerSignal request = (PeerSignal) packet;
                    MediaFrame response = server.handleRequest(request);
                    if (response != null) {
                        if (response.isSuccess()) {
                            refresh();
                            activate();
                        }
                        sendMessage(response);
                    }
                } catch (Throwable e) {
                    log(Log.ERROR, Log.getStackTraceString(e));
                }
            } else if (packet instanceof MediaFrame) {
                int msgId = packet.getId();
                MediaFrame mp = (MediaFrame) packet;
                short msgType = mp.getType();
                // Type 3 completes a pending request. Types 4 and 5 feed the channel registered in
                // startTransfer, and a failed frame fails that stream. Frames with
                // unknown ids are ignored.
                if (msgType == 3) {
                    PeerListener listener = responseListeners.remove(msgId);
                    if (listener != null) {
                        listener.onPeerResponse(mp, this);
                    }
                } else if (msgType == 4 || msgType == 5) {
                    TransferStream channel = transfers.get(msgId);
                    if (channel != null) {
                        if (mp.isSuccess()) {
                            byte[] bytes = mp.getData();
                            try {
                                // isEnd marks the final chunk for the stream. A write failure is
                                // only printed, so later frames still go to the same stream.
                                channel.write(
                                        bytes,
                                        0,
                                        bytes.length,
                                        mp.isEnd()
                                );
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        } else {
                            channel.setState(TransferStream.STATE_FAILED);
                        }
                    }
                }
            }
        }

        @Override
        public void releaseAckWait() {
            rtcPeer.releaseAckWait();
        }

        @Override
        @SafeVarargs
        public final void sendSignaling(String messageType, Pair<String, String>... options) {
            RtcClient.this.sendMessage(room.roomKey, id, messageType, options);
        }

        /**
         * Resetting connected to null makes getMaxStreams report 0 and makes the next setState
         * always send.
         */
        @Override
        public void createOffer() {
            rtcPeer.createOffer(this);
            connected = null;
        }

        @Override
        public int nextMessageId() {
            return rtcPeer.nextMessageId(this);
        }

        /**
         * Released peers accept nothing. Signals must carry the room's hash. Media frames must
         * carry the room type in the high byte of their id, as RtcPeer.highByte reads it.
         */
        @Override
        public boolean accepts(PeerEvent event) {
            if (isReleased()) {
                return false;
            }
            if (event instanceof PeerSignal) {
                return ((PeerSignal)event).getHash() == getHash(false);
            }
            if (event instanceof MediaFrame) {
                int id = event.getId();
                byte type = RtcPeer.highByte(id);
                return getType() == type;
            }
            return false;
        }

        /**
         * A non-null reason is reported first, then the peer is removed from its room.
         */
        @Override
        public void remove(String reason) {
            // A null reason removes the peer without telling the server. Otherwise it is reported
            // inactive with that reason.
            if (reason != null) {
                setState(false, reason);
            }
            room.removePeer(id);
        }

        /**
         * Synchronized and idempotent. It cancels the pause timer, posts removal from the shared
         * RtcPeer to the executor, wakes every pending request through onReady, closes open
         * transfers and the server's channels, and then marks itself released.
         */
        @Override
        public synchronized void release() {
            if (released) {
                return;
            }

            Cancelable t = pauseTimer;
            if (t != null) {
                t.dispose();
                pauseTimer = null;
            }

            final RemotePeer p = this;
            post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the executor under the peer's lock, so rtcPeers is changed from the
                    // executor thread.
                    synchronized (p) {
                        removeRtcPeer(rtcPeer, p);
                        p.released = true;
                    }
                }
            });

            // Pending listeners are woken without a response, then the map is cleared.
            for (PeerListener rsp : responseListeners.values()) {
                rsp.onReady();
            }
            responseListeners.clear();

            if (transfers.size() > 0) {
                Object[] channels = transfers.values().toArray();
                for (Object channel : channels) {
                    try {
                        TransferStream c = (TransferStream) channel;
                        // Clearing onClose first stops the close callback from sending signal 100
                        // and from removing entries while the snapshot is walked.
                        c.setOnClose(null);
                        c.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                transfers.clear();
            }

            server.closeAll();
            released = true;
            Logger.info("RtcClient", "peer:" + id + " released");
        }

        @Override
        public void createAnswer() {
            rtcPeer.createAnswer(this);
            // connected goes back to null, as in createOffer.
            connected = null;
        }

        @Override
        public void setRemoteSdp(SdpPayload payload) {
            rtcPeer.setRemoteSdp(payload);
        }

        public synchronized boolean isReleased() {
            return released;
        }
    }

    // The delay is in seconds. The wrapper keeps the future, so the returned Cancelable can
    // dispose it.
    Cancelable schedule(Runnable runnable, long delay) {
        DisposableTask job = DisposableTask.wrap(runnable);
        job.setFuture(executor.schedule(job, delay, TimeUnit.SECONDS));
        return job;
    }

    // Keyed by member key alone. An existing RtcPeer with an open channel makes this peer send
    // "reusing" and report itself connected at once. A closed one is reused without either. A new
    // one gets the current iceServers.
    private RtcPeer getOrCreateRtcPeer(Peer peer) {
        String id = peer.getId().getKey();
        RtcPeer rtcPeer = rtcPeers.get(id);
        if (rtcPeer != null) {
            if (rtcPeer.isChannelOpen()) {
                peer.sendSignaling("reusing");
                peer.markConnected();
            }
        } else {
            rtcPeer = new RtcPeer(this, iceServers, id);
            rtcPeers.put(id, rtcPeer);
        }
        return rtcPeer;
    }

    // The map entry, found by the RtcPeer's label, is dropped only when rtcPeer.removePeer returns
    // true.
    private void removeRtcPeer(RtcPeer rtcPeer, Peer peer) {
        if (rtcPeer.removePeer(peer)) {
            rtcPeers.remove(rtcPeer.getLabel());
        }
    }

    private void log(int level, String msg) {
        Logger.log(level, "RtcClient", msg);
    }

    // Locks on the class, the same lock getInstance uses. Destroy clears the singleton, clears the
    // rooms and then shuts down the executor, so the peers' release tasks still run. Otherwise rooms
    // are only closed. allowed is kept unless resetAllowed is true.
    private void release(boolean isDestroy, boolean resetAllowed) {
        synchronized (RtcClient.class) {
            if (isDestroy) {
                instance = null;
            }
            if (resetAllowed) {
                allowed = null;
            }
            closeSocket();
            if (isDestroy) {
                roomManager.clear();
                executor.shutdown();
            } else {
                roomManager.closeAll();
            }
            Logger.info("RtcClient", "socket released");
        }
    }

    // Does nothing when no room has that type.
    public void ensureRoomConnected(byte type) {
        Room room = roomManager.getRoom(type);
        if (room != null) {
            room.ensureConnected();
        }
    }

    boolean isRejected() {
        // A null allowed is not rejected.
        return allowed != null && !allowed;
    }

    boolean isAllowed() {
        // A null allowed is not allowed.
        return allowed != null && allowed;
    }

    // Must not be called after destroy has shut the executor down, since execute then throws
    // RejectedExecutionException.
    void post(Runnable runnable) {
        executor.execute(runnable);
    }
}
