/*
 * Turns a stream's segment urls into per-segment cached flags and a bucketed percentage array,
 * leaving the per-url cached test to subclasses. readCachedFlags asks isCached for each url from
 * source in order, refreshCachedFlags stores that array for getCachedFlags, and getProgress
 * refreshes first and then folds the flags into the requested number of buckets. selectSegment
 * works on the stream's SegmentProgress from progressProvider: it sets its range and reports
 * whether the position moved since the previous non-live call.
 */
package app.cache.m3u8;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Shared base for cache-progress views; subclasses only decide whether a given segment is cached.
 */
abstract class AbstractCacheProgress implements SegmentCacheState {

    protected boolean[] cachedFlags;
    /**
     * Position seen on the previous non-live selectSegment call; starting at -1 makes the first
     * call report fresh unless getPosition itself returns -1.
     */
    private int lastVersion = -1;

    protected final SegmentCacheState.CacheSource source;
    protected final SegmentProgress.ProgressProvider progressProvider;

    AbstractCacheProgress(SegmentCacheState.CacheSource source, SegmentProgress.ProgressProvider progressProvider) {
        this.source = source;
        this.progressProvider = progressProvider;
    }

    /**
     * Returns whether the given segment has already been cached.
     */
    protected abstract boolean isCached(String fullUrl);

    /**
     * One isCached call per url, so flags[i] always matches the i-th url of the list read here.
     */
    private boolean[] readCachedFlags() {
        List<String> names = source.getSegmentUrls();
        int size = names.size();
        boolean[] flags = new boolean[size];

        for (int i = 0; i < size; i++) {
            flags[i] = isCached(names.get(i));
        }

        return flags;
    }

    @Override
    public SegmentPick selectSegment(int segmentCount) {
        // A live stream always starts at index 0 with its range from 0; otherwise segmentFor picks
        // the index.
        SegmentProgress progress = progressProvider.get(source.getStreamId());
        if (progress.isLive()) {
            progress.setRange(0, segmentCount);
            return new SegmentPick(0, true);
        } else {
            int realIndex = progress.segmentFor(segmentCount);
            progress.setRange(realIndex, segmentCount);
            // Example: positions 3 then 3 on two calls give fresh true then false; a later 4 gives
            // true again.
            boolean fresh = lastVersion != progress.getPosition();
            lastVersion = progress.getPosition();
            return new SegmentPick(realIndex, fresh);
        }
    }

    @Override
    public boolean[] getCachedFlags() {
        return this.cachedFlags;
    }

    @Override
    public boolean[] refreshCachedFlags() {
        try {
            // Caches the flags for getCachedFlags. If this call fails, the earlier flags are kept, and
            // they are null if no call has ever succeeded.
            boolean[] flags = this.readCachedFlags();
            this.cachedFlags = flags;
            return flags;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public JSONArray getProgress(int divisions) throws JSONException {
        boolean[] flags = this.refreshCachedFlags();
        if (flags == null) {
            return null;
        }
        // Example: 10 flags into 4 divisions gives percent 2.5, so flags 0-2 land in bucket 0, 3-4
        // in 1, 5-7 in 2 and 8-9 in 3.
        int[] all = new int[divisions];
        int step = flags.length;
        float percent = step / (float) divisions;

        // Stays true when there are no urls, so an empty list reports every bucket at 100.
        boolean fullyCached = true;
        for (int i = 0; i < flags.length; i++) {
            boolean exists = flags[i];
            if (exists) {
                int cachedIndex = (int) (i / percent);
                // Keeps the bucket index inside the array.
                if (cachedIndex >= divisions) {
                    cachedIndex = divisions - 1;
                }

                all[cachedIndex] = all[cachedIndex] + 1;
            } else {
                fullyCached = false;
            }
        }

        if (fullyCached) {
            for (int i = 0; i < divisions; i++) {
                all[i] = 100;
            }
        } else {
            for (int i = 0; i < divisions; i++) {
                // Non-empty buckets get one extra count before scaling, so with percent 2.5, one
                // cached flag gives 2/2.5*100 = 80 and two give 120, capped at 100; empty buckets
                // stay 0.
                if (all[i] != 0) {
                    all[i] = all[i] + 1;
                }

                all[i] = (int) Math.min(Math.ceil(all[i] / percent * 100), 100);
            }
        }

        return new JSONArray(all);
    }
}
