/*
 * Compares three SegmentCacheState sources on one four-segment playlist: progress from
 * CacheManager entries, progress from a stored database record, and the always-full form. Progress
 * comes back as a JSON array with one value per section, 0 or 100 in these cases.
 */
package app.cache.m3u8;

import static org.junit.Assert.assertEquals;

import app.core.AppHolder;
import app.sdk.core.cache.CacheManager;

import java.io.File;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheStateTest {
    private static final String BASE = "http://origin.test/v/";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppHolder.RtcAccount account;
    private M3u8Playlist playlist;
    private SegmentIdCache ids;

    @Before
    public void setUp() {
        account = Sdk.init(3);
        // Four segments of 4 s each, so asking for two sections gives two segments per section.
        String body = "#EXTM3U\n#EXTINF:4,\ns0.ts\n#EXTINF:4,\ns1.ts\n#EXTINF:4,\ns2.ts\n#EXTINF:4,\ns3.ts\n";
        playlist = new M3u8Playlist(BASE + "index.m3u8", Sdk.in(body), new UrlLoader(), false, true);
        ids = new SegmentIdCache(new CacheFileStore());
        playlist.setSourceId(ids.allocateId(BASE + "index.m3u8", 0));
    }

    @Test
    public void eachStateReportsItsSectionsAndVersion() throws Exception {
        CacheManager cache = new CacheManager(tmp.newFolder(), 1 << 20);
        // Caching s0 and s1 fills the first of the two sections, which gives [100,0].
        for (String s : new String[]{"s0.ts", "s1.ts"}) {
            CacheManager.CacheWriter w = cache.openWriter(BASE + s, false);
            w.write(new byte[3], 0, 3);
            w.close();
        }
        SegmentCacheState cached = new CacheManagerProgress(cache, playlist, ids.progressFactory);
        assertEquals(new JSONArray("[100,0]"), cached.getProgress(2));
        assertEquals(0, cached.selectSegment(2).index);
        assertEquals(0, cached.getVersion());

        File stored = tmp.newFile();
        // The record names only s3.ts, yet the second section (s2 and s3) reports 100. This
        // source's version is 1, against the cache-based source's 0.
        account.setCacheDatabase(Sdk.database(BASE + "index.m3u8", "s3.ts", stored));
        SegmentCacheState database = new DatabaseCacheProgress(playlist, ids.progressFactory, BASE + "index.m3u8");
        assertEquals(new JSONArray("[0,100]"), database.getProgress(2));
        assertEquals(1, database.getVersion());

        // FullCacheProgress needs no playlist and reports 100 for every section asked for.
        assertEquals(new JSONArray("[100,100,100]"), new FullCacheProgress().getProgress(3));
    }
}
