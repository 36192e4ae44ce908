// Stand-in for the P2P signaling server (socket.io v2 / Engine.IO 3 over a WebSocket) that can't be had here.
package com.lanlatra.stub.rtc;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves what RtcClient uses on 127.0.0.1: {@code config} on every connection, {@code join} →
 * {@code joined} with the other members as peers, {@code message} relayed to {@code to_uuid} with
 * {@code from_uuid} added, {@code leave} and disconnect → {@code kick_peer} to the rest,
 * {@code dispatch} → {@code joined} without channel_no. {@code report} and {@code peer_state} (and
 * every other event) are recorded in {@link #events}. A missing sign, or {@link #reject}, gets
 * "401 Unauthorized".
 */
public final class SignalingServer {
    /** One received event: the sender's uuid, the event name and its arguments. */
    public static final class Event {
        public final String from;
        public final String name;
        public final List<Object> args;

        Event(String from, String name, List<Object> args) {
            this.from = from;
            this.name = name;
            this.args = args;
        }
    }

    private static final class Member {
        final String uuid;
        final String channel;
        final int scene;
        final SocketIOClient client;

        Member(String uuid, String channel, int scene, SocketIOClient client) {
            this.uuid = uuid;
            this.channel = channel;
            this.scene = scene;
            this.client = client;
        }
    }

    /** Sent as {@code config} on every connection; "p2p" other than "on" turns P2P off. */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    public final List<Event> events = new CopyOnWriteArrayList<>();
    public volatile boolean reject = false;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<UUID, String> uuids = new ConcurrentHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final SocketIOServer server;

    public SignalingServer(int port) {
        config.put("p2p", "on");
        Configuration c = new Configuration();
        c.setHostname("127.0.0.1");
        c.setPort(port);
        c.setTransports(Transport.WEBSOCKET);
        c.getSocketConfig().setReuseAddress(true);
        c.setAuthorizationListener(data -> !reject && data.getSingleUrlParam("sign") != null);
        server = new SocketIOServer(c);
        server.addConnectListener(client -> {
            uuids.put(client.getSessionId(), "u" + ids.incrementAndGet());
            client.sendEvent("config", new HashMap<>(config));
        });
        server.addDisconnectListener(client -> {
            String uuid = uuids.remove(client.getSessionId());
            for (Member m : find(uuid, null, null)) {
                leave(m);
            }
        });
        server.addEventListener("join", Map.class, (client, body, ack) -> {
            record(client, "join", body);
            String channel = (String) body.get("channel");
            int scene = ((Number) body.get("scene")).intValue();
            Member m = new Member(uuids.get(client.getSessionId()), channel, scene, client);
            Map<String, Object> joined;
            synchronized (members) {
                members.removeAll(find(m.uuid, channel, scene));
                joined = joined(m);
                members.add(m);
            }
            joined.put("channel_no", body.get("channel_no"));
            client.sendEvent("joined", joined);
        });
        server.addMultiTypeEventListener("dispatch", (client, args, ack) -> {
            record(client, "dispatch", args.getArgs().toArray());
            for (Member m : find(uuids.get(client.getSessionId()), args.get(0), args.get(1))) {
                client.sendEvent("joined", joined(m));
            }
        }, String.class, Integer.class);
        server.addMultiTypeEventListener("leave", (client, args, ack) -> {
            record(client, "leave", args.getArgs().toArray());
            for (Member m : find(uuids.get(client.getSessionId()), args.get(0), args.get(1))) {
                leave(m);
            }
        }, String.class, Integer.class);
        server.addEventListener("message", Map.class, (client, body, ack) -> {
            Map<String, Object> relayed = new LinkedHashMap<>(body);
            relayed.put("from_uuid", uuids.get(client.getSessionId()));
            for (SocketIOClient to : server.getAllClients()) {
                if (Objects.equals(uuids.get(to.getSessionId()), body.get("to_uuid"))) {
                    to.sendEvent("message", relayed);
                }
            }
        });
        server.addEventListener("report", Map.class, (client, body, ack) -> record(client, "report", body));
        server.addMultiTypeEventListener("peer_state", (client, args, ack) ->
                record(client, "peer_state", args.getArgs().toArray()),
                String.class, String.class, Integer.class, Map.class);
    }

    public void start() {
        server.start();
    }

    /** The events named so, in arrival order. */
    public List<Event> events(String name) {
        List<Event> found = new ArrayList<>();
        for (Event e : events) {
            if (e.name.equals(name)) {
                found.add(e);
            }
        }
        return found;
    }

    private void record(SocketIOClient client, String name, Object... args) {
        events.add(new Event(uuids.get(client.getSessionId()), name, Arrays.asList(args)));
    }

    private Map<String, Object> joined(Member m) {
        List<String> peers = new ArrayList<>();
        synchronized (members) {
            for (Member o : members) {
                if (o.channel.equals(m.channel) && !o.uuid.equals(m.uuid)) {
                    peers.add(o.uuid + "-" + o.scene);
                }
            }
        }
        Map<String, Object> joined = new HashMap<>();
        joined.put("channel", m.channel);
        joined.put("scene", m.scene);
        joined.put("uuid", m.uuid);
        joined.put("peers", peers);
        return joined;
    }

    private List<Member> find(String uuid, String channel, Integer scene) {
        List<Member> found = new ArrayList<>();
        synchronized (members) {
            for (Member m : members) {
                if (m.uuid.equals(uuid) && (channel == null
                        || m.channel.equals(channel) && Objects.equals(m.scene, scene))) {
                    found.add(m);
                }
            }
        }
        return found;
    }

    private boolean remove(Member m) {
        synchronized (members) {
            return members.remove(m);
        }
    }

    // The rest of the channel drop the member: kick_peer(channel, uuid, their scene, its scene).
    private void leave(Member m) {
        if (!remove(m)) {
            return;
        }
        List<Member> rest = new ArrayList<>();
        synchronized (members) {
            for (Member o : members) {
                if (o.channel.equals(m.channel)) {
                    rest.add(o);
                }
            }
        }
        for (Member o : rest) {
            o.client.sendEvent("kick_peer", m.channel, m.uuid, o.scene, m.scene);
        }
    }
}
