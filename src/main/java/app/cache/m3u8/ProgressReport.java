/*
 * Contract for picking the segment to start from, reporting cached progress as a given number of
 * buckets, and giving a version number.
 */
package app.cache.m3u8;

import org.json.JSONArray;
import org.json.JSONException;

public interface ProgressReport {

    class SegmentPick {
        public final int index;

        public SegmentPick(int index, boolean seekedToZero) {
            this.index = index;
        }
    }

    SegmentPick selectSegment(int segmentCount);

    JSONArray getProgress(int divisions) throws JSONException;

    int getVersion();
}
