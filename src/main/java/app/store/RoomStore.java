/*
 * Keeps one set of byte counters per stream type in a shared map. forType finds or creates the
 * store, and record adds a sample's bytes to the counter of its kind. clear drops the store, so
 * the next forType starts again from zero.
 */
package app.store;

import app.cache.speed.SpeedUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Traffic per stream type: bytes counted per sample kind. The uuid, token and flow-report settings
 * the signaling server gives are not kept: nothing reads them here.
 */
public final class RoomStore {
    private static final Map<Byte, RoomStore> STORES = new ConcurrentHashMap<>();

    /**
     * Four slots, so a sample kind must be 0 to 3; any other index throws
     * IndexOutOfBoundsException.
     */
    private final AtomicLongArray bytes = new AtomicLongArray(4);

    /**
     * Never null: a store is created on first use.
     */
    public static RoomStore forType(byte type) {
        return STORES.computeIfAbsent(type, t -> new RoomStore());
    }

    public static void clear(byte type) {
        STORES.remove(type);
    }

    public static void setFlowReportInterval(int seconds) {
    }

    public static void setFlowReportHost(String host) {
    }

    public void record(SpeedUtil.Sample sample) {
        bytes.addAndGet(sample.kind, sample.bytes);
    }

    public long getBytes(int kind) {
        return bytes.get(kind);
    }

    public void setUuid(String uuid) {
    }

    public void setToken(String token) {
    }
}
