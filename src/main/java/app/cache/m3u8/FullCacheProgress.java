/*
 * Reports a stream as entirely cached: selection always returns index 0, no flags are kept, and
 * progress has every bucket at 100.
 */
package app.cache.m3u8;

import org.json.JSONArray;
import org.json.JSONException;

final class FullCacheProgress implements SegmentCacheState {

    private static final ProgressReport.SegmentPick ALL_CACHED = new SegmentPick(0, false);

    private JSONArray progressCache;

    @Override
    public SegmentPick selectSegment(int segmentCount) {
        return ALL_CACHED;
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public boolean[] getCachedFlags() {
        return null;
    }

    @Override
    public boolean[] refreshCachedFlags() {
        return null;
    }

    @Override
    public JSONArray getProgress(int divisions) throws JSONException {
        // Example: two calls with 4 divisions return the same JSONArray object, so callers share
        // it; a different count builds a new one.
        if (progressCache != null && progressCache.length() == divisions) {
            return progressCache;
        } else {
            JSONArray all = new JSONArray();
            for (int i = 0; i < divisions; i++) {
                all.put(100);
            }
            this.progressCache = all;
            return all;
        }
    }
}
