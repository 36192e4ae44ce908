/*
 * Runs NetworkClient against a local HttpServer on a free port and checks how an upstream answer
 * becomes a NetworkResponse. The status is mapped through StatusMapper, the MIME type, length and
 * headers are copied, and the body is streamed. A connection that cannot be made yields null. A
 * second case checks that a compressed body of unknown length arrives still compressed and flagged
 * as gzip.
 */
package app.cache.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.stream.p2p.server.http.response.NetworkResponse;
import app.stream.p2p.server.http.response.StatusMapper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private HttpServer origin;
    private String base;

    @Before
    public void setUp() throws Exception {
        Sdk.init(3);
        // Port 0 lets the system pick a free port, which is read back into base after start.
        origin = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        origin.createContext("/a.ts", ex -> {
            ex.getResponseHeaders().add("Content-Type", "video/mp2t");
            ex.getResponseHeaders().add("X-Edge", "e1");
            // A length of 5 sets Content-Length, which becomes the response's length.
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("hello".getBytes());
            ex.close();
        });
        origin.createContext("/gz.m3u8", ex -> {
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            // A length of 0 makes HttpServer send the body chunked, so no Content-Length reaches
            // the client.
            ex.sendResponseHeaders(200, 0);
            try (OutputStream out = new GZIPOutputStream(ex.getResponseBody())) {
                out.write("#EXTM3U\n".getBytes());
            }
        });
        origin.createContext("/teapot", ex -> {
            // A length of -1 sends no body at all.
            ex.sendResponseHeaders(418, -1);
            ex.close();
        });
        origin.start();
        base = "http://127.0.0.1:" + origin.getAddress().getPort();
    }

    @After
    public void tearDown() {
        origin.stop(0);
    }

    @Test
    public void upstreamResponseBecomesAProxyResponse() throws Exception {
        NetworkResponse r = new NetworkClient(null).fetch(base + "/a.ts");
        assertEquals(StatusMapper.OK, r.getStatus());
        assertEquals("video/mp2t", r.getMimeType());
        assertEquals(5, r.getLength());
        assertFalse(r.isGzip());
        assertEquals("e1", r.getHeaders().get("X-Edge"));
        assertEquals("hello", Sdk.text(r.getData()));

        // A path with no context gets the server's own 404, which maps to NOT_FOUND.
        assertEquals(StatusMapper.NOT_FOUND, new NetworkClient(null).fetch(base + "/none").getStatus());
        // Status 418 has no mapped status, so its description is unknown.
        assertEquals("unknown", new NetworkClient(null).fetch(base + "/teapot").getStatus().getDescription());
        // A connection that cannot be made yields null rather than an exception.
        assertNull(new NetworkClient(null).fetch("http://127.0.0.1:1/closed"));
    }

    @Test
    public void encodedBodyWithoutLengthIsMarkedGzip() throws Exception {
        // asking for gzip itself keeps OkHttp from decoding the body
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain ->
                chain.proceed(chain.request().newBuilder().header("Accept-Encoding", "gzip").build())).build();
        NetworkResponse r = new NetworkClient(client).fetch(base + "/gz.m3u8");
        // With Content-Encoding gzip and no length, the response is flagged gzip with length -1,
        // and its data is still the compressed bytes.
        assertTrue(r.isGzip());
        assertEquals(-1, r.getLength());
        assertEquals("#EXTM3U\n", Sdk.text(new GZIPInputStream(r.getData())));
    }
}
