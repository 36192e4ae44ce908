package app.cache.m3u8;

import java.util.List;

public interface SegmentCacheState extends ProgressReport {

    /**
     * Supplies segment urls in playlist order and the stream id used to look up their progress.
     */
    interface CacheSource {

        List<String> getSegmentUrls();

        byte getStreamId();
    }

    boolean[] getCachedFlags();

    boolean[] refreshCachedFlags();
}
