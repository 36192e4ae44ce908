/*
 * Decides cached status by looking up each segment url in the CacheDatabase record for key,
 * reusing the record while it reports itself valid. With no database, or no record for the key,
 * every segment counts as uncached.
 */
package app.cache.m3u8;

import app.core.AppHolder;
import app.cache.db.CacheDatabase;

final class DatabaseCacheProgress extends AbstractCacheProgress {

    private CacheDatabase.CacheRecord cursor;

    private final CacheDatabase db = AppHolder.getInstance().getConfig().getCacheDatabase();
    private final String key;


    DatabaseCacheProgress(SegmentCacheState.CacheSource source,
                          SegmentProgress.ProgressProvider progressProvider,
                          String key) {


        super(source, progressProvider);

        this.key = key;
    }

    @Override
    protected boolean isCached(String fullUrl) {
        if (db == null) {
            return false;
        } else {
            CacheDatabase.CacheRecord cursor = this.cursor;
            // A missing or invalid record is fetched again, so a lookup that returned null is
            // retried on the next url.
            if (cursor == null || !cursor.isValid()) {
                cursor = db.getRecord(this.key);
                this.cursor = cursor;
            }
            if (cursor == null) {
                return false;
            } else {
                return cursor.getFile(fullUrl) != null;
            }
        }
    }

    @Override
    public int getVersion() {
        // Version 1, where FullCacheProgress reports 0.
        return 1;
    }
}
