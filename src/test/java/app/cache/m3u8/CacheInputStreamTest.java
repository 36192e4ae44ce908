/*
 * Checks that CacheInputStream passes its source bytes through unchanged while writing them to a
 * CacheManager entry. The entry is committed only on close, and only after the full declared
 * length has arrived. A short source, a failing source or a writer that cannot open leaves no
 * entry and no stray file.
 */
package app.cache.m3u8;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import app.cache.speed.SpeedUtil;
import app.sdk.core.cache.CacheManager;
import app.store.RoomStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheInputStreamTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CacheManager cache;
    private final byte[] data = "0123456789".getBytes();

    @Before
    public void setUp() throws Exception {
        Sdk.init(3);
        cache = new CacheManager(new File(tmp.getRoot(), "c"), 1 << 20);
    }

    @Test
    public void bytesPassThroughAndTheEntryIsCommittedWhenComplete() throws Exception {
        // Resets the byte counters for type 1, so the CDN total checked at the end counts only
        // this stream's 10 bytes.
        RoomStore.clear((byte) 1);
        CacheInputStream in = new CacheInputStream(new ByteArrayInputStream(data), data.length, cache, "k", false, true, (byte) 1, true);
        assertFalse(in.markSupported());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4];
        // With a 4-byte buffer the reads return 4, 4, then 2 bytes before -1, so the entry is
        // written across several reads.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        // Reaching the end of the data is not enough; the entry appears only after close.
        assertFalse(cache.contains("k"));
        in.close();

        assertArrayEquals(data, out.toByteArray());
        assertEquals(10, cache.sizeOf("k"));
        CacheManager.CacheEntry entry = cache.get("k");
        entry.open();
        assertEquals("0123456789", Sdk.text(entry.getInputStream()));
        assertEquals(10, RoomStore.forType((byte) 1).getBytes(SpeedUtil.CDN));
    }

    @Test
    public void shortOrFailingSourceLeavesNoEntry() throws Exception {
        // The stream declares 20 bytes while the source holds 10. All 10 still pass through, but
        // the entry is dropped as incomplete.
        CacheInputStream shortRead = new CacheInputStream(new ByteArrayInputStream(data), 20, cache, "short", false, false, (byte) 1, true);
        assertEquals("0123456789", Sdk.text(shortRead));
        assertFalse(cache.contains("short"));

        InputStream broken = new InputStream() {
            @Override
            public int read() throws java.io.IOException {
                throw new java.io.IOException("reset");
            }
        };
        CacheInputStream failing = new CacheInputStream(broken, -1, cache, "broken", true, false, (byte) 1, true);
        try {
            failing.read(new byte[4], 0, 4);
            fail("a failed read was taken for the end");
        } catch (java.io.IOException expected) {
        }
        failing.close();
        assertFalse(cache.contains("broken"));
        // The directory must also be empty, so the partly written file was removed and not just
        // left unindexed.
        assertTrue(new File(tmp.getRoot(), "c").list().length == 0);
    }

    @Test
    public void writerThatCannotOpenOnceCachesNothing() throws Exception {
        CacheInputStream in = new CacheInputStream(new ByteArrayInputStream(data), -1, cache, "r", true, false, (byte) 1, true);
        File dir = new File(tmp.getRoot(), "c");
        // Replaces the cache directory with a plain file before the first read, so opening the
        // writer fails; the first 4 bytes are still returned.
        assertTrue(dir.delete() && dir.createNewFile());
        assertEquals(4, in.read(new byte[4]));
        // Restoring the directory does not revive caching: the remaining "456789" is read, and no
        // entry appears.
        assertTrue(dir.delete() && dir.mkdir());
        assertEquals("456789", Sdk.text(in));
        assertFalse(cache.contains("r"));
    }
}
