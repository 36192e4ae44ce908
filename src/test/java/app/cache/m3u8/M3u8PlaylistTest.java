/*
 * Checks how M3u8Playlist rewrites playlist text. Every key and segment URI is resolved against
 * the playlist URL, pointed at the local proxy and given a stream tag. The output length is known
 * before reading, and a large input keeps its line order. A master playlist is marked pending and
 * its nested playlists are proxied. Gzip input is inflated before parsing.
 */
package app.cache.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class M3u8PlaylistTest {
    static final String URL = "http://origin.test/live/index.m3u8";
    /**
     * Covers three segment URI forms (relative, root-absolute, and absolute with a query) plus a
     * relative key URI.
     */
    static final String MEDIA = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\"\n#EXTINF:4,\nseg0.ts\n"
            + "#EXTINF:4,\n/abs/seg1.ts\n#EXTINF:4,\nhttp://cdn.test/seg2.ts?s=1\n";

    @Before
    public void setUp() {
        Sdk.init(3);
    }

    @Test
    public void rewritesEveryUriToTheProxyWithStreamTags() throws Exception {
        M3u8Playlist p = new M3u8Playlist(URL, Sdk.in(MEDIA), new UrlLoader(), false, true);
        p.setSourceId((byte) 5);
        // available() is read before any byte and must equal the UTF-8 length of the whole
        // rewritten text.
        int length = p.available();
        String out = Sdk.text(p);

        assertEquals(out.getBytes(StandardCharsets.UTF_8).length, length);
        String[] lines = out.split("\n");
        // The key URI gets the fixed tag 0 instead of a segment tag.
        assertEquals("#EXT-X-KEY:METHOD=AES-128,URI=\"" + UrlLoader.rewriteSegmentUrl("http://origin.test/live/key.bin", true) + "0\"", lines[1]);
        // tag "<id>_<index>_<count>" in base 36, then its length
        assertEquals(UrlLoader.rewriteSegmentUrl("http://origin.test/live/seg0.ts", true) + "5_0_35", lines[3]);
        assertEquals(UrlLoader.rewriteSegmentUrl("http://origin.test/abs/seg1.ts", true) + "5_1_35", lines[5]);
        assertEquals(UrlLoader.rewriteSegmentUrl("http://cdn.test/seg2.ts?s=1", true) + "5_2_35", lines[7]);
        assertTrue(lines[3].startsWith("http://127.0.0.1:"));
        // The segment list keeps the resolved origin URLs, not the proxy ones.
        assertEquals(Arrays.asList("http://origin.test/live/seg0.ts", "http://origin.test/abs/seg1.ts",
                "http://cdn.test/seg2.ts?s=1"), p.getSegmentUrls());
        assertFalse(p.isPending());
        assertFalse(p.markSupported());
    }

    @Test
    public void onlyTheFirstKeyTagIsRewrittenInALargePlaylist() throws Exception {
        // parsed in slices of 1001 lines, one per processor: the key tags end one and start the next
        int chunk = 1001;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < chunk * Runtime.getRuntime().availableProcessors(); i++) {
            text.append(i == chunk - 1 || i == chunk ? "#EXT-X-KEY:METHOD=AES-128,URI=\"k" + i + "\"" : "s" + i + ".ts").append('\n');
        }
        M3u8Playlist p = new M3u8Playlist(URL, Sdk.in(text.toString()), new UrlLoader(), false, true);
        String[] lines = Sdk.text(p).split("\n");

        assertTrue(lines[chunk - 1].contains("127.0.0.1"));
        // The second key tag comes through verbatim, so the second slice must already know that
        // the first slice rewrote a key.
        assertEquals("#EXT-X-KEY:METHOD=AES-128,URI=\"k" + chunk + "\"", lines[chunk]);
    }

    @Test
    public void masterPlaylistIsPendingAndNestedPlaylistsGoThroughTheProxy() throws Exception {
        String master = "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n";
        // With a master body the playlist reports pending, and the nested URL is rewritten with
        // this playlist's URL passed along as the parent.
        M3u8Playlist p = new M3u8Playlist(URL, Sdk.in(master), new UrlLoader(), false, false);

        assertTrue(p.isPending());
        assertEquals(new UrlLoader().rewritePlaylistUrl("http://origin.test/live/low/index.m3u8", true, URL, null, false),
                Sdk.text(p).split("\n")[2]);
    }

    @Test
    public void gzipSourceIsReadAsText() throws Exception {
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(MEDIA.getBytes(StandardCharsets.UTF_8));
        }
        // The fourth argument set to true makes the compressed source be inflated before parsing.
        M3u8Playlist p = new M3u8Playlist(URL, new ByteArrayInputStream(gz.toByteArray()), new UrlLoader(), true, true);

        assertEquals(3, p.getSegmentUrls().size());
        assertEquals("http://origin.test/live/seg0.ts", p.getSegmentUrls().get(0));
    }
}
