package app.cache.m3u8;

import java.util.List;

public interface SegmentCacheState extends ProgressReport {

    /**
     * Supplies segment names in playlist order and the byte key used to look up their progress.
     */
    interface CacheSource {

        List<String> getNames();

        byte getKey();
    }

    boolean[] getCachedFlags();

    boolean[] refreshCachedFlags();
}
