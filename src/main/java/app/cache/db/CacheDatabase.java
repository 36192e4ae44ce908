/*
 * Declares the read side of a host-supplied store of downloaded streams. A record is looked up by
 * playlist url, then asked for each segment's file for as long as it stays valid.
 */
package app.cache.db;

import java.io.File;

/**
 * The host's store of downloaded streams, handed over in the account config (may be absent).
 */
public interface CacheDatabase {

    /**
     * One downloaded stream. A held record turns invalid once the stream changes or is deleted.
     */
    interface CacheRecord {
        /**
         * Check this before relying on getFile; a record held across a change of its stream
         * reports false.
         */
        boolean isValid();

        /**
         * The stored file of that segment, or null when it is not stored.
         */
        File getFile(String url);
    }

    /**
     * The record stored under key (the playlist url), or null.
     */
    CacheRecord getRecord(String key);
}
