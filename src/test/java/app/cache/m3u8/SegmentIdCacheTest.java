/*
 * Checks how SegmentIdCache assigns byte ids to urls. An id is reused for a url it already holds.
 * The url table is rebuilt from CacheFileStore when a new instance is made. Eviction removes the
 * evicted id's stored file and its RoomStore byte count.
 */
package app.cache.m3u8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.cache.speed.SpeedUtil;
import app.store.RoomStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentIdCacheTest {

    @Test
    public void idsSurviveARestartAndEvictionFreesTheirFilesAndStores() throws Throwable {
        // The size passed here bounds how many urls are kept, so the third url below forces an
        // eviction.
        Sdk.init(2);
        CacheFileStore store = new CacheFileStore();
        SegmentIdCache ids = new SegmentIdCache(store);
        assertEquals(0, ids.allocateId("a", 0));
        assertEquals(1, ids.allocateId("b", 0));
        assertEquals(0, ids.allocateId("a", 0));
        // A file written for id 0 and a speed sample under type 0 give eviction something to
        // remove; the null read and zero byte count below check that.
        store.openWrite((byte) 0).close();
        RoomStore.forType((byte) 0).record(SpeedUtil.sample(7));

        SegmentIdCache restarted = new SegmentIdCache(store);
        assertEquals("a", restarted.getUrl((byte) 0));
        assertEquals("b", restarted.getUrl((byte) 1));
        // Touching b on the restarted cache leaves a as the least recently used, which the
        // eviction below depends on.
        assertEquals(1, restarted.allocateId("b", 0));

        // full: "c" takes the free slot 2 and evicts the least recent, "a" (id 0)
        assertEquals(2, restarted.allocateId("c", 0));
        assertNull(restarted.getUrl((byte) 0));
        assertNull(store.openRead((byte) 0));
        assertEquals(0, RoomStore.forType((byte) 0).getBytes(SpeedUtil.PLAY));
        assertNotNull(restarted.getUrl((byte) 1));
        // A fresh instance built after the eviction hands id 0 to a new url, so the freed id is
        // seen across instances too.
        assertEquals(0, new SegmentIdCache(store).allocateId("d", 0));
    }
}
