/*
 * Runs two RtcClient instances in one process against a SignalingServer on a free loopback port.
 * It checks joining, fetching segment bytes from the peer, progress reporting, leaving, rejection,
 * and how RtcPeer and DataChannelServer handle incoming messages. setUp starts the server once per
 * class, resets its events and config, and re-initialises AppHolder with its url. tearDown
 * releases every client through reflection. Most checks poll with await until the server has
 * logged the expected events, since joining and reporting complete on other threads.
 */
package app.rtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.cache.m3u8.SegmentCacheState;
import app.channel.ChannelInfo;
import app.core.AppHolder;
import app.sdk.core.cache.CacheManager;
import app.sdk.core.cache.CacheManagerHolder;
import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.rtc.message.PeerEvent;
import app.sdk.core.rtc.message.PeerSignal;

import com.lanlatra.stub.rtc.SignalingServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.webrtc.DataChannel;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Two RtcClients in one JVM share a room through the signaling stand-in and the WebRTC loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class RtcClientTest {
    /**
     * Chosen once from a socket bound to port 0, then kept for every test because the server is
     * static.
     */
    private static int port;
    private static final String ROOM = "http://cdn.test/live/1.m3u8";
    private static SignalingServer server;
    private final List<RtcClient> clients = new ArrayList<>();
    /**
     * Shared by both clients of a test, so changing percent changes what each of them reports.
     */
    private final Progress progress = new Progress();

    /** The stream's cache view: every section at {@code percent}. */
    private static final class Progress implements SegmentCacheState {
        /**
         * Volatile, so a change made on the test thread is seen by any thread that reads the
         * progress.
         */
        volatile int percent = 50;

        @Override
        public SegmentPick selectSegment(int segmentCount) {
            return new SegmentPick(0, false);
        }

        @Override
        public JSONArray getProgress(int divisions) {
            // Every division gets the same value, so a report carries [50,50,...].
            // report_sendsChangedStateThenDispatch matches that with the text =[50.
            JSONArray all = new JSONArray();
            for (int i = 0; i < divisions; i++) {
                all.put(percent);
            }
            return all;
        }

        @Override
        public int getVersion() {
            return 0;
        }

        @Override
        public boolean[] getCachedFlags() {
            return null;
        }

        @Override
        public boolean[] refreshCachedFlags() {
            return null;
        }
    }

    @Before
    public void setUp() throws Exception {
        clearInstance();
        if (server == null) {
            // The socket is closed before SignalingServer binds the same port, so the port is only
            // briefly held in between.
            try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = free.getLocalPort();
            }
            server = new SignalingServer(port);
            server.start();
        }
        // The server outlives each test, so its event log and reject flag are reset. p2p is
        // switched back on because rejectedAndDisabled turns it off.
        server.events.clear();
        server.reject = false;
        server.config.put("p2p", "on");
        // A small report interval lets reports arrive well within await's limit.
        server.config.put("cache_report_interval", 1);
        AppHolder.init(RuntimeEnvironment.getApplication(),
                new AppHolder.RtcAccount("tester", "http://127.0.0.1:" + port, 4));
    }

    /** Each client ends as a rejected one does, so nothing brings its socket back. */
    @After
    public void tearDown() throws Exception {
        Field allowed = RtcClient.class.getDeclaredField("allowed");
        allowed.setAccessible(true);
        Method release = RtcClient.class.getDeclaredMethod("release", boolean.class, boolean.class);
        release.setAccessible(true);
        for (RtcClient c : clients) {
            allowed.set(c, false);
            release.invoke(c, false, false);
        }
        clearInstance();
    }

    /** Other tests leave the process's instance behind, on their own server url. */
    private static void clearInstance() throws Exception {
        Field instance = RtcClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The first is the process's instance, the others are built as it is. */
    private RtcClient client() throws Exception {
        Constructor<RtcClient> c = RtcClient.class.getDeclaredConstructor();
        c.setAccessible(true);
        // Later clients come from the constructor reached through reflection, since it is not
        // called directly.
        RtcClient client = clients.isEmpty() ? RtcClient.getInstance() : c.newInstance();
        clients.add(client);
        return client;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 50 ms apart, about 15 seconds in all, before failing the test.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** The clients that sent the event with that text in the argument. */
    private Set<String> senders(String name, int arg, String text) {
        Set<String> from = new HashSet<>();
        for (SignalingServer.Event e : server.events(name)) {
            // String.valueOf turns a null argument into the text null, which simply fails to
            // match.
            if (String.valueOf(e.args.get(arg)).contains(text)) {
                from.add(e.from);
            }
        }
        return from;
    }

    /** A joins with type 1, B with type 2; both report their peer connected. */
    private RtcClient[] joinBoth() throws Exception {
        RtcClient a = client();
        RtcClient b = client();
        await(() -> a.isAllowed() && b.isAllowed());
        a.joinRoom((byte) 1, ROOM, progress);
        b.joinRoom((byte) 2, ROOM, progress);
        // Waits until two distinct clients have sent peer_state with state=1 in the fourth
        // argument. Counting senders rather than events ignores repeats from one client.
        await(() -> senders("peer_state", 3, "state=1").size() == 2);
        return new RtcClient[]{a, b};
    }

    @Test
    public void joinRoom_bothClientsConnect() throws Exception {
        RtcClient[] ab = joinBoth();
        assertTrue(ab[0].hasRoom((byte) 1));
        assertTrue(ab[1].hasRoom((byte) 2));
        assertEquals(2, server.events("join").size());
    }

    @Test
    public void broadcast_fetchesCachedBytesFromPeer() throws Exception {
        // Seeded with 7, so the same 400,000 bytes are produced on every run.
        byte[] data = new byte[400_000];
        new Random(7).nextBytes(data);
        // Both clients live in one process and share this cache, so the segment written before
        // joining is what A can serve when B asks.
        CacheManager.CacheWriter w = CacheManagerHolder.getInstance().openWriter("seg-7.ts", false);
        w.write(data, 0, data.length);
        w.close();
        RtcClient b = joinBoth()[1];

        MediaFrame[] result = new MediaFrame[1];
        // The array lets the lambda keep the last frame. broadcast is retried until one succeeds,
        // because the peer link may not carry data yet.
        await(() -> (result[0] = b.broadcast((byte) 2, "seg-7.ts")).isSuccess());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = result[0].getStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) >= 0; ) {
                out.write(buf, 0, n);
            }
        }
        assertArrayEquals(data, out.toByteArray());
        // A key no peer holds fails, and an empty key gives status -1.
        assertFalse(b.broadcast((byte) 2, "nobody-has.ts").isSuccess());
        assertEquals(-1, b.broadcast((byte) 2, "").getStatus());
    }

    @Test
    public void report_sendsChangedStateThenDispatch() throws Exception {
        joinBoth();
        // The first report must carry the 50 set in Progress, and a dispatch naming the room must
        // follow.
        await(() -> !senders("report", 0, "=[50").isEmpty() && !senders("dispatch", 0, ROOM).isEmpty());
        progress.percent = 100;
        // Seeing =[100 proves that the changed value was reported again.
        await(() -> !senders("report", 0, "=[100").isEmpty());
    }

    @Test
    public void leave_otherSideDropsPeer() throws Exception {
        RtcClient b = joinBoth()[1];
        // removeRoom is static and drops type 1, A's room, so the server should log exactly one
        // leave for it.
        RtcClient.removeRoom((byte) 1);
        await(() -> senders("leave", 0, ROOM).size() == 1);
        // With A gone, B has no peer to ask, so broadcast settles to status -1.
        await(() -> b.broadcast((byte) 2, "seg-1.ts").getStatus() == -1);
        // B leaves through detachRoom with the room's ChannelInfo, giving the second leave.
        b.detachRoom(ChannelInfo.of(ROOM, 0));
        await(() -> senders("leave", 0, ROOM).size() == 2);
    }

    @Test
    public void rejectedAndDisabled() throws Exception {
        // A refused client's report returns false, and its broadcast returns the disabled frame's
        // status.
        server.reject = true;
        RtcClient rejected = client();
        await(rejected::isRejected);
        assertFalse(rejected.report((byte) 1));
        assertEquals(MediaFrame.disabled().getStatus(), rejected.broadcast((byte) 1, "seg-1.ts").getStatus());

        server.reject = false;
        // A server that accepts but sets p2p off also ends in isRejected with disabled broadcasts.
        server.config.put("p2p", "off");
        RtcClient off = client();
        await(off::isRejected);
        assertEquals(MediaFrame.disabled().getStatus(), off.broadcast((byte) 1, "seg-1.ts").getStatus());
    }

    @Test
    public void textMessageOtherThanAck_isNotFatal() throws Exception {
        // The test only checks that onMessage returns without throwing for a two-byte text buffer.
        RtcPeer peer = new RtcPeer(client(), null, "u9");
        peer.onMessage(new DataChannel.Buffer(ByteBuffer.wrap(new byte[]{'h', 'i'}), false));
    }

    @Test
    public void binaryMessageIsReadBeforeTheCallbackReturns() throws Exception {
        List<PeerEvent> got = new Vector<>();
        RtcPeer rtc = new RtcPeer(client(), null, "u8");
        rtc.addPeer(peer(got));
        // Blocking RtcPeer's executor with a latch holds back anything onMessage queues there. The
        // key can then only come from bytes read before onMessage returned.
        ExecutorService thread = (ExecutorService) field(rtc, "webrtcExecutor");
        CountDownLatch hold = new CountDownLatch(1);
        thread.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        DataChannel.Buffer message = new PeerSignal((short) 2, "a.ts", 0, 7).encode();
        rtc.onMessage(message);
        message.data.put(0, (byte) 0); // WebRTC frees the buffer once onMessage returns
        hold.countDown();
        // Submitting an empty task and waiting for it drains the executor, so the queued handling
        // has run before the assertion.
        thread.submit(() -> { }).get();
        assertEquals("a.ts", ((PeerSignal) got.get(0)).getKey());
    }

    /** A peer of type 1 that keeps what it is sent and takes every answer. */
    private static Peer peer(List<PeerEvent> sent) {
        return (Peer) Proxy.newProxyInstance(Peer.class.getClassLoader(), new Class<?>[]{Peer.class},
                (proxy, m, args) -> {
                    // sendMessage and accepts both record the event and return add's true, so
                    // every answer is taken. getType answers 1, and all other methods answer null.
                    if (m.getName().equals("sendMessage") || m.getName().equals("accepts")) {
                        return sent.add((PeerEvent) args[0]);
                    }
                    // The cast boxes the byte as a Byte, the form a proxy must return for a
                    // byte-returning method.
                    return m.getName().equals("getType") ? (Object) (byte) 1 : null;
                });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void startForAStreamThatCannotOpen_failsTheTransfer() {
        List<PeerEvent> sent = new ArrayList<>();
        // No RtcPeer is given, and nothing was cached under gone.ts, so the answer is sent
        // straight away.
        new DataChannelServer(peer(sent), null).handleRequest(new PeerSignal((short) 2, "gone.ts", 0, 0x02000005));
        MediaFrame answer = (MediaFrame) sent.get(0);
        assertEquals(4, answer.getType());
        assertEquals(-2, answer.getStatus());
    }

    @Test
    public void endOfATransferWaitsWhileTheServerIsBusy() throws Exception {
        CacheManager.CacheWriter w = CacheManagerHolder.getInstance().openWriter("seg-8.ts", false);
        w.write(new byte[10], 0, 10);
        w.close();
        List<PeerEvent> sent = new Vector<>();
        DataChannelServer server = new DataChannelServer(peer(sent), new RtcPeer(client(), null, "u7"));
        Map<?, ?> streams = (Map<?, ?>) field(server, "streams");
        // Holding the server's monitor keeps the transfer's end from running, so its stream stays
        // in streams until this block exits.
        synchronized (server) { // as a request or closeAll holds it
            server.handleRequest(new PeerSignal((short) 2, "seg-8.ts", 0, 0x01000005));
            await(() -> !sent.isEmpty());
            // After the first frame is out, 300 ms gives an end that ignored the lock time to
            // empty the map.
            Thread.sleep(300);
            assertEquals(1, streams.size());
        }
        // The map is read under the same monitor, so it is never read while the server holds the
        // lock to change it.
        await(() -> {
            synchronized (server) {
                return streams.isEmpty();
            }
        });
    }
}
