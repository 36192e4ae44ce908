/*
 * Writes a parsed playlist into CacheFileStore under id 2 and serves it back through
 * PlainM3u8InputStream. The stored text keeps the original, unresolved URIs, and tags for id 2 are
 * appended when served. After delete, openRead returns null.
 */
package app.cache.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistStoreTest {

    @Test
    public void storedPlaylistIsServedWithItsTagsUntilDeleted() throws Throwable {
        Sdk.init(3);
        CacheFileStore store = new CacheFileStore();
        M3u8Playlist playlist = new M3u8Playlist(M3u8PlaylistTest.URL, Sdk.in(M3u8PlaylistTest.MEDIA), new UrlLoader(), false, true);
        OutputStream os = store.openWrite((byte) 2);
        playlist.writeTo(os);

        String served = Sdk.text(new PlainM3u8InputStream(store.openRead((byte) 2), (byte) 2));
        String[] lines = served.split("\n");
        assertEquals("#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin0\"", lines[1]);
        // seg0.ts stays relative; 2_0_3 is five characters long, hence the suffix 2_0_35.
        assertEquals("seg0.ts2_0_35", lines[3]);
        assertEquals("http://cdn.test/seg2.ts?s=12_2_35", lines[7]);

        store.delete((byte) 2);
        assertNull(store.openRead((byte) 2));
    }
}
