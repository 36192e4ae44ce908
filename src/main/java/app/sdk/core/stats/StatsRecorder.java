/*
 * Gives a room one place to report peers added, closed and removed, its progress, name and key.
 * Every method, flush included, returns at once and keeps nothing, so calls may come in any order.
 */
package app.sdk.core.stats;

import app.cache.m3u8.ProgressReport;
import app.channel.ChannelInfo;

/**
 * Statistics of one room: what the room reports of its peers, progress and name. Nothing reads
 * them here.
 */
public final class StatsRecorder {
    public StatsRecorder(byte type) {
    }

    public void flush(boolean reset) {
    }

    public void addPeer(ChannelInfo peer) {
    }

    public void peerAdded(ChannelInfo peer, int maxStreams) {
    }

    public void peerClosed(ChannelInfo peer) {
    }

    public void removePeer(ChannelInfo peer) {
    }

    public void setProgress(ProgressReport progress) {
    }

    public void setRoomName(String roomName) {
    }

    public void setRoomKey(ChannelInfo roomKey) {
    }
}
