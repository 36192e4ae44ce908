package app.sdk.core.stats;

import android.os.SystemClock;

import app.cache.m3u8.ProgressReport;
import app.channel.ChannelInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Statistics of one room: its name and key, its cache progress, the peers with the streams each may
 * carry, and how many peers closed since the last flush.
 */
public final class StatsRecorder {
    private final byte type;
    private final Map<ChannelInfo, Integer> peers = new ConcurrentHashMap<>();
    private volatile int closedPeers;
    private volatile String roomName;
    private volatile ChannelInfo roomKey;
    private volatile ProgressReport progress;
    private volatile long flushedAt = -1;

    public StatsRecorder(byte type) {
        this.type = type;
    }

    /**
     * Marks the time of a report; reset also starts the closed-peer count over.
     */
    public void flush(boolean reset) {
        flushedAt = SystemClock.elapsedRealtime();
        if (reset) {
            closedPeers = 0;
        }
    }

    public void addPeer(ChannelInfo peer) {
        peers.put(peer, 0);
    }

    public void peerAdded(ChannelInfo peer, int maxStreams) {
        peers.put(peer, maxStreams);
    }

    public void peerClosed(ChannelInfo peer) {
        closedPeers++;
    }

    public void removePeer(ChannelInfo peer) {
        peers.remove(peer);
    }

    public void setProgress(ProgressReport progress) {
        this.progress = progress;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomKey(ChannelInfo roomKey) {
        this.roomKey = roomKey;
    }
}
