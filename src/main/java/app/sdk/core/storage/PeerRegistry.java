/*
 * Maps each stream id, held as a byte, to the room name and cache record it plays, all in one
 * shared instance. register overwrites, lookup answers only when the room name matches, and the
 * static remove clears one stream id.
 */
package app.sdk.core.storage;

import app.cache.db.CacheDatabase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which downloaded record each stream id is playing, so peers can be served from its files.
 */
public final class PeerRegistry {
    private static final PeerRegistry INSTANCE = new PeerRegistry();

    private static final class Entry {
        final String roomName;
        final CacheDatabase.CacheRecord record;

        Entry(String roomName, CacheDatabase.CacheRecord record) {
            this.roomName = roomName;
            this.record = record;
        }
    }

    /**
     * Concurrent map so registering and lookups may come from different threads; each stream id
     * has one entry, and the latest registration wins.
     */
    private final Map<Byte, Entry> entries = new ConcurrentHashMap<>();

    public static PeerRegistry getInstance() {
        return INSTANCE;
    }

    public void register(byte type, String roomName, CacheDatabase.CacheRecord record) {
        entries.put(type, new Entry(roomName, record));
    }

    /**
     * The record registered for this stream id under this room name, or null.
     */
    public CacheDatabase.CacheRecord lookup(byte type, String roomName) {
        Entry e = entries.get(type);
        // A room mismatch gives null even though an entry exists: id 1 registered for room A and
        // looked up for room B returns null.
        return e != null && e.roomName.equals(roomName) ? e.record : null;
    }

    public static void remove(byte type) {
        INSTANCE.entries.remove(type);
    }
}
