package app.cache.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.core.AppHolder;
import app.rtc.RtcClient;
import app.sdk.core.cache.CacheManagerHolder;

import com.lanlatra.stub.rtc.SignalingServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    /**
     * Origin bodies by path: a master pointing at low/index.m3u8, a two-segment variant with its
     * segments, and a one-segment vod playlist.
     */
    private static final Map<String, String> ORIGIN = new HashMap<>();

    static {
        ORIGIN.put("/live/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n");
        ORIGIN.put("/live/low/index.m3u8", "#EXTM3U\n#EXTINF:4,\ns0.ts\n#EXTINF:4,\ns1.ts\n#EXT-X-ENDLIST\n");
        ORIGIN.put("/live/low/s0.ts", "segment-0");
        ORIGIN.put("/live/low/s1.ts", "segment-1");
        ORIGIN.put("/vod/index.m3u8", "#EXTM3U\n#EXTINF:4,\nv0.ts\n#EXT-X-ENDLIST\n");
    }

    /**
     * Counts origin requests per path. It is updated from the server's handler threads, so tests
     * can prove that a segment came from the cache or from a file.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final OkHttpClient http = new OkHttpClient();
    private HttpServer origin;
    private String base;
    private AppHolder.RtcAccount account;
    private UrlLoader sdk;

    @Before
    public void setUp() throws Exception {
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            String body = ORIGIN.get(path);
            // Known paths answer 200 with their body, paths ending in down.ts answer 503, and
            // anything else answers 404; -1 sends no body.
            ex.sendResponseHeaders(body != null ? 200 : path.endsWith("down.ts") ? 503 : 404, body == null ? -1 : body.length());
            if (body != null) {
                ex.getResponseBody().write(body.getBytes());
            }
            ex.close();
        });
        origin.start();
        base = "http://127.0.0.1:" + origin.getAddress().getPort();
        // The default account used by most tests; stopEndsP2p starts a loader with its own
        // signaling address.
        account = new AppHolder.RtcAccount("demo", "http://127.0.0.1:9", 1);
        sdk = UrlLoader.start(RuntimeEnvironment.getApplication(), account, 0);
    }

    @After
    public void tearDown() {
        sdk.stop();
        origin.stop(0);
    }

    private Response get(String url) throws Exception {
        return http.newCall(new Request.Builder().url(url).build()).execute();
    }

    /**
     * Fails unless the status is 200, and closes the response after reading its body.
     */
    private String text(String url) throws Exception {
        try (Response r = get(url)) {
            assertEquals(200, r.code());
            return r.body().string();
        }
    }

    @Test
    public void playlistsComeBackWithLocalTaggedSegments() throws Exception {
        String master = text(sdk.rewritePlaylistUrl(base + "/live/master.m3u8", false, null, null, true));
        // The third line of the master is its one variant, which must already point at the proxy.
        String variant = master.split("\n")[2];
        assertTrue(variant.startsWith("http://127.0.0.1:"));

        String media = text(variant);
        String[] lines = media.split("\n");
        // stream 0, segment 0 of 2: tag "0_0_2", then its length 5
        assertEquals(UrlLoader.rewriteSegmentUrl(base + "/live/low/s0.ts", true) + "0_0_25", lines[2]);
        assertEquals(UrlLoader.rewriteSegmentUrl(base + "/live/low/s1.ts", true) + "0_1_25", lines[4]);
        assertEquals("segment-0", text(lines[2]));
        System.out.println(media + text(lines[2]));

        // the report's position is the section of the segment played last: 1 of 2
        assertEquals("segment-1", text(lines[4]));
        assertEquals(1, sdk.ids.progressFactory.get((byte) 0).segmentFor(2));
    }

    @Test
    public void storedPlaylistIsServedWithTheOriginDown() throws Exception {
        // The first fetch is what stores the playlist, so it must happen before the origin stops.
        String local = sdk.rewritePlaylistUrl(base + "/live/low/index.m3u8", false, null, null, true);
        String media = text(local);
        origin.stop(0);
        // the stored copy is resolved untagged ("0") before its tags are added
        assertEquals(media.replace("&t=", "&t=0"), text(local));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms up to 300 times (about 15 s), then asserts once more so that a timeout
        // fails the test.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** With the other device in the room fetching a segment from this one through the signaling stand-in. */
    @Test
    public void stopEndsP2p() throws Exception {
        sdk.stop();
        int port;
        // Binds port 0 to get a free loopback port, then closes the socket so SignalingServer can
        // take that port.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        new SignalingServer(port).start();
        sdk = UrlLoader.start(RuntimeEnvironment.getApplication(), new AppHolder.RtcAccount("demo", "http://127.0.0.1:" + port, 1), 0);
        String playlist = base + "/live/low/index.m3u8";
        String local = text(sdk.rewritePlaylistUrl(playlist, false, null, null, true)).split("\n")[2];
        assertEquals("segment-0", text(local));
        RtcClient p2p = RtcClient.getInstance();
        // A second RtcClient built through the private constructor acts as the other device in the
        // same process, beside the getInstance one.
        Constructor<RtcClient> c = RtcClient.class.getDeclaredConstructor();
        c.setAccessible(true);
        RtcClient other = c.newInstance();
        other.joinRoom((byte) 1, playlist, new FullCacheProgress());
        String segment = base + "/live/low/s0.ts";
        // Waits until the other client's broadcast for the first segment reports success.
        await(() -> other.broadcast((byte) 1, segment).isSuccess());

        sdk.stop();
        // After stop, the room for stream 0 is gone and the proxy port refuses connections.
        assertFalse(p2p.hasRoom((byte) 0));
        try {
            get(local).close();
            fail();
        } catch (ConnectException expected) {
        }
        // The other client's broadcast stops succeeding once this side has left.
        await(() -> !other.broadcast((byte) 1, segment).isSuccess());
        // A loader started again after stop must still serve a playlist.
        sdk = UrlLoader.start(RuntimeEnvironment.getApplication(), account, 0);
        text(sdk.rewritePlaylistUrl(base + "/vod/index.m3u8", false, null, null, true));
    }

    @Test
    public void hostTurnsTheLogOff() throws Exception {
        // The log is switched off after the loader has started, so the flag is read while serving
        // and not only at start.
        account.setLogEnabled(false);
        text(sdk.rewritePlaylistUrl(base + "/vod/index.m3u8", false, null, null, true));
        assertTrue(ShadowLog.getLogsForTag("HttpServerLog").stream().noneMatch(l -> l.msg.startsWith("playlist")));
    }

    @Test
    public void segmentIsCachedAndOriginErrorsPassOn() throws Exception {
        String url = base + "/live/low/s1.ts";
        // A segment URL tagged 0 by hand, with no playlist loaded first.
        String local = UrlLoader.rewriteSegmentUrl(url, true) + "0";
        assertEquals("segment-1", text(local));
        // The cache entry appears asynchronously, so the test waits up to 50 × 20 ms for it before
        // the second fetch.
        for (int i = 0; i < 50 && !CacheManagerHolder.getInstance().contains(url); i++) {
            Thread.sleep(20);
        }
        assertEquals("segment-1", text(local));
        // The origin saw only one request, so the second answer came from the cache.
        assertEquals(1, (int) hits.get("/live/low/s1.ts"));

        try (Response r = get(UrlLoader.rewriteSegmentUrl(base + "/live/low/down.ts", true) + "0")) {
            // The origin's 503 reaches the client unchanged rather than being turned into another
            // status.
            assertEquals(503, r.code());
        }
    }

    @Test
    public void evictedStreamLosesItsPlaylistAndRoom() throws Throwable {
        // Loading the live variant creates stream 0 with a room and a stored playlist.
        text(sdk.rewritePlaylistUrl(base + "/live/low/index.m3u8", false, null, null, true));
        assertTrue(RtcClient.getInstance().hasRoom((byte) 0));
        assertNotNull(new CacheFileStore().openRead((byte) 0));

        // Loading the vod playlist evicts stream 0, dropping both its room and its stored copy,
        // and the vod gets stream 1.
        text(sdk.rewritePlaylistUrl(base + "/vod/index.m3u8", false, null, null, true));
        assertFalse(RtcClient.getInstance().hasRoom((byte) 0));
        assertNull(new CacheFileStore().openRead((byte) 0));
        assertTrue(RtcClient.getInstance().hasRoom((byte) 1));
    }

    @Test
    public void downloadedRecordServesSegments() throws Throwable {
        File stored = File.createTempFile("seg", ".ts");
        Files.write(stored.toPath(), "stored-0".getBytes());
        String playlist = base + "/live/low/index.m3u8";
        // The record maps the playlist's /s0.ts to a local file holding stored-0.
        account.setCacheDatabase(Sdk.database(playlist, "/s0.ts", stored));

        String media = text(sdk.rewritePlaylistUrl(playlist, false, null, null, true));
        assertEquals("stored-0", text(media.split("\n")[2]));
        // The origin never saw a request for s0, so the segment came only from the file.
        assertNull(hits.get("/live/low/s0.ts"));
    }
}
