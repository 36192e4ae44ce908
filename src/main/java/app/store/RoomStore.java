package app.store;

import app.cache.speed.SpeedUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Traffic and identity per stream type: bytes counted per sample kind, the uuid and token the
 * signaling server gave, and the flow-report settings from its config.
 */
public final class RoomStore {
    private static final Map<Byte, RoomStore> STORES = new ConcurrentHashMap<>();
    private static volatile int flowReportInterval = 35;
    private static volatile String flowReportHost;

    private final AtomicLongArray bytes = new AtomicLongArray(4);
    private volatile String uuid;
    private volatile String token;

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
        flowReportInterval = seconds;
    }

    public static void setFlowReportHost(String host) {
        flowReportHost = host;
    }

    public void record(SpeedUtil.Sample sample) {
        bytes.addAndGet(sample.kind, sample.bytes);
    }

    public long getBytes(int kind) {
        return bytes.get(kind);
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
