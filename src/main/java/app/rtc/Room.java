/*
 * Keeps one room per type byte. join records a name and schedules a join through the host after
 * joinDelay, and attach binds the host-assigned room key and starts the report timer. Peers live
 * in a concurrent map and are mirrored into a StatsRecorder. broadcast sends a lookup for a source
 * id to every peer and waits, under a scaled timeout, for the first success or for all answers. A
 * join timer restarted by activity calls onReady, which marks the room ready, detaches it and lets
 * the manager pause the host once every room is ready.
 */
package app.rtc;

import android.os.SystemClock;
import android.text.TextUtils;

import app.cache.m3u8.ProgressReport;
import app.channel.ChannelInfo;
import app.sdk.core.stats.StatsRecorder;
import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.rtc.message.PeerSignal;
import app.core.AppHolder;
import app.util.Cancelable;
import app.util.Logger;

import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 房间
 */
final class Room {
    /**
     * Read by the reconnect task on the host's scheduler, hence volatile.
     */
    volatile String roomName;
    /**
     * Builds a peer for a channel id; getOrCreatePeer passes its last argument straight through.
     */
    interface PeerFactory {
        Peer create(ChannelInfo id, Room room, boolean external);
    }

    final RoomManager manager;
    private final ReportBuilder reportBuilder;
    private Cancelable joinTimer;
    private Cancelable reconnectTask;
    final byte type;
    private int reportDelay = -1;
    private Cancelable pendingReport;
    private volatile boolean initialized = false;
    private boolean canAccept;
    ChannelInfo roomKey;
    private final ConcurrentMap<ChannelInfo, Peer> peers = new ConcurrentHashMap<>();
    final PeerFactory peerFactory;
    final RtcClient roomHost;
    /**
     * Set when a join could not be sent or the room was left; retryFailedJoin acts only while it
     * is set.
     */
    private volatile boolean needsRejoin = false;
    private volatile boolean ready = false;
    /**
     * Time of the last scheduleJoin that armed a timer, or -1 when none is pending; used for the
     * 3000 ms throttle.
     */
    private long lastAttemptTime = -1L;
    private final StatsRecorder statistics;

    /**
     * Collects one broadcast's answers. Responses that arrive before awaitResponses creates the
     * latch are counted in beforeCount, so the latch waits only for the rest. The first success,
     * or onReady, drains the latch at once.
     */
    private static class CountDownLatchWrapper implements PeerListener {

        private volatile CountDownLatch latch;
        private volatile MediaFrame result;
        private int beforeCount = 0;
        private boolean success = false;
        private volatile int afterCount = 0;
        private volatile int expected;
        private volatile boolean done = false;
        /**
         * Maps each peer to the request offered to it, so a success can be attached to the request
         * that produced it.
         */
        private final Map<Peer, PeerSignal> pending = new HashMap<>();

        /**
         * Releases the waiting broadcast immediately by counting down whatever remains of the
         * expected total.
         */
        @Override
        public synchronized void onReady() {
            int num = expected - afterCount;
            if (num > 0 && null != latch) {
                for (int i = 0; i < num; i++) {
                    latch.countDown();
                    ++afterCount;
                }
            }
        }

        @Override
        public synchronized void onPeerRequest(Peer peer, PeerSignal request) {
            pending.put(peer, request);
        }

        /**
         * After done is set, late responses are ignored. After the first success, later ones only
         * clear their pending entry, so result keeps the successful frame. Before success, result
         * holds the latest response, even a failure.
         */
        @Override
        public synchronized void onPeerResponse(MediaFrame response, Peer from) {
            if (done) {
                return;
            }

            from.setTimedOut(false);
            if (success) {
                pending.remove(from);
                return;
            }

            this.result = response;
            PeerSignal request = pending.remove(from);
            if (response.isSuccess() && request != null) {
                response.attachRequest(from, request);
                success = true;
            }

            // No latch yet means the broadcast has not started waiting, so the response is banked
            // in beforeCount.
            if (null == latch) {
                ++beforeCount;
            } else {
                if (success) {
                    int num = expected - afterCount;
                    if (num > 0) {
                        for (int i = 0; i < num; i++) {
                            latch.countDown();
                            ++afterCount;
                        }
                    }
                } else {
                    latch.countDown();
                    ++afterCount;
                }
            }
        }

        /**
         * Waits for total responses minus those already banked, with no wait at all if one has
         * already succeeded or all have arrived.
         */
        public void awaitResponses(int total) {
            CountDownLatch target;
            synchronized (this) {
                // For example, if 4 peers took the request and 1 failure arrived early, the latch
                // is sized 3.
                int diff = total - beforeCount;
                if (success || diff <= 0) {
                    target = null;
                } else {
                    target = new CountDownLatch(diff);
                    latch = target;
                    expected = diff;
                }
            }

            if (null != target) {
                try {
                    AppHolder.RtcAccount config = AppHolder.getInstance().getConfig();
                    // The timeout shrinks as scale grows. With a base of 1000 and scale 2, it is
                    // 1000 × (1 − 0.35) = 650 ms. With scale 4 the product is negative, so the 50
                    // ms floor applies.
                    int timeout = (int) (config.getBaseTimeout() * (1 - (AppHolder.getInstance().getScale() - 1) * 0.35F));
                    target.await(Math.max(timeout, 50), TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Responses arriving after the wait ends are dropped by onPeerResponse.
            synchronized (this) {
                done = true;
            }
        }

        /**
         * Returns an empty frame when no peer answered in time.
         */
        public MediaFrame getResult() {
            if (null == result) {
                return MediaFrame.empty();
            } else {
                return this.result;
            }
        }

        @Override
        public String toString() {
            return "CountDownLatchWrapper{" +
                    "beforeCountDownNum=" + beforeCount +
                    ", success=" + success +
                    ", afterCountDownNum=" + afterCount +
                    ", countDownCount=" + expected +
                    '}';
        }
    }

    Room(RoomManager manager, byte type) {
        this.type = type;
        this.manager = manager;
        this.roomHost = manager.owner;
        this.peerFactory = manager.peerFactory;
        this.reportBuilder = new ReportBuilder(this);
        this.statistics = new StatsRecorder(type);
    }

    /**
     * Attempts within 3000 ms of the last one are dropped. When the timer fires after peerFreeTime,
     * it calls onReady.
     */
    private synchronized void scheduleJoin() {
        long current = SystemClock.elapsedRealtime();
        if (this.lastAttemptTime != -1L
                && current - this.lastAttemptTime < 3000L
        ) {
            return;
        }

        // Each accepted call cancels the pending timer and starts a new one, so repeated calls
        // spaced at least 3000 ms apart keep pushing onReady back.
        this.cancelJoin();
        lastAttemptTime = current;
        joinTimer = roomHost.schedule(new Runnable() {
            @Override
            public void run() {
                // Clearing the throttle lets the next scheduleJoin arm a fresh timer right away.
                joinTimer = null;
                lastAttemptTime = -1L;
                onReady();
            }
        }, roomHost.peerFreeTime);
    }

    /**
     * Flushes the statistics and, once a room key is bound, pushes them to the stats manager;
     * called after each report body is built.
     */
    private void reportStats() {
        statistics.flush(true);
        updateRoomStatus();
    }

    private void updateRoomStatus() {
        if (null != roomKey) {
            AppHolder.getInstance().getConfig().getStatsManager().update(statistics);
        }
    }

    private void cancelReconnect() {
        if (null != this.reconnectTask) {
            this.reconnectTask.dispose();
            this.reconnectTask = null;
        }
    }

    private synchronized void cancelJoin() {
        if (null != this.joinTimer) {
            this.joinTimer.dispose();
            this.joinTimer = null;
        }
        this.lastAttemptTime = -1L;
    }

    private void cancelReport() {
        if (null != this.pendingReport) {
            this.pendingReport.dispose();
            this.pendingReport = null;
        }
    }

    /**
     * needsRejoin is cleared before scheduling, so retryFailedJoin will not connect again while
     * this attempt is pending.
     */
    private void scheduleReconnect() {
        this.cancelReconnect();
        this.needsRejoin = false;
        // Runs tryJoin after joinDelay; join cancels any earlier pending attempt first.
        this.reconnectTask = this.roomHost.schedule(new Runnable() {
            @Override
            public void run() {
                reconnectTask = null;
                tryJoin(roomName);
            }
        }, manager.joinDelay);
    }

    /**
     * On a failed send the name is kept and needsRejoin is set, leaving the retry to
     * retryFailedJoin.
     */
    private void tryJoin(String roomName) {
        this.roomName = roomName;
        boolean result = roomHost.sendJoin(this);
        if (result) {
            this.needsRejoin = false;
        } else {
            this.markJoinFailed(roomName);
        }
    }

    /**
     * needsRejoin makes retryFailedJoin retry the connection later.
     */
    private void markJoinFailed(String roomName) {
        Logger.error("Room", "join:" + roomName + " connect fail");
        this.roomName = roomName;
        this.needsRejoin = true;
    }

    /**
     * Registers the statistics, then either drops the room at once if it is already ready or arms
     * the join timer.
     */
    private void onJoined() {
        AppHolder.getInstance().getConfig().getStatsManager().register(statistics);

        if (this.isReady()) {
            this.detach();
        } else {
            this.scheduleJoin();
        }
    }

    void onPeerAdded(Peer peer) {
        this.statistics.peerAdded(peer.getId(), peer.getMaxStreams());
        this.updateRoomStatus();
    }

    /**
     * Releases every peer, unregisters the statistics and stops the reconnect and report timers.
     * needsRejoin and initialized are reset so a later attach or retry starts over. The join timer
     * is left running.
     */
    synchronized void leaveRoom() {
        for (Peer peer : this.peers.values()) {
            peer.release();
            this.statistics.removePeer(peer.getId());
        }

        this.peers.clear();
        if (null != this.roomKey) {
            AppHolder.getInstance().getConfig().getStatsManager().unregister(this.statistics);
        }

        this.cancelReconnect();
        this.cancelReport();
        this.needsRejoin = true;
        this.initialized = false;
    }

    void removePeer(ChannelInfo id) {
        Peer peer = this.peers.remove(id);
        if (null != peer) {
            peer.release();
            this.statistics.removePeer(id);
            // Removing a peer reopens capacity when the count falls under 5.
            this.updateCapacity();
            this.updateRoomStatus();
        }
    }

    /**
     * A timer that reschedules itself while the host reports this type active. A new chain starts
     * only when the interval has changed or none is pending. Zero or less disables it.
     */
    void scheduleReport() {
        // Nothing is reported before a room key is bound.
        if (null == roomKey) {
            return;
        }

        Cancelable task = this.pendingReport;
        int delay = manager.reportInterval;
        // A new timer is scheduled only when the interval changed or none is pending. A zero or
        // negative interval schedules nothing.
        if (reportDelay != delay || null == task) {
            if (delay <= 0) {
                return;
            }

            this.reportDelay = delay;
            this.pendingReport = this.roomHost.schedule(
                    () -> {
                        pendingReport = null;
                        // The chain continues only while the host's report call returns true.
                        if (roomHost.report(type)) {
                            scheduleReport();
                        }
                    },
                    delay
            );
        }
    }

    /**
     * Builds the delta report before flushing, so the report reflects statistics accumulated since
     * the last flush.
     */
    JSONObject getReportInfo() throws Throwable {
        JSONObject result = reportBuilder.buildDeltaReport(manager.sections);
        reportStats();
        return result;
    }

    /**
     * Returns fail(-1) for an empty source id or when no peer accepted the request. Otherwise it
     * returns the wrapper's result with the elapsed milliseconds set, and activates the peer that
     * answered with success.
     */
    MediaFrame broadcast(String sourceId) {
        if (TextUtils.isEmpty(sourceId)) {
            return MediaFrame.fail((short) -1);
        }

        long start = SystemClock.elapsedRealtime();
        // Every broadcast either wakes a ready room through rejoin or postpones its join timer.
        this.ensureConnected();
        int num = 0;
        Collection<Peer> peers = this.peers.values();
        CountDownLatchWrapper latchWrapper = new CountDownLatchWrapper();

        for (Peer peer : peers) {
            PeerSignal request = new PeerSignal(
                    (short) 1, sourceId, peer.getHash(true), peer.nextMessageId()
            );
            // Only peers that accept the offer count toward the number of responses awaited.
            boolean offer = peer.offerRequest(request, latchWrapper);
            if (offer) {
                ++num;
            }
        }

        if (num > 0) {
            latchWrapper.awaitResponses(num);
            MediaFrame result = latchWrapper.getResult();
            if (result.isSuccess()) {
                Peer peer = result.getPeer();
                if (null != peer) {
                    peer.activate();
                }
            }
            // The elapsed time covers the whole call, including the wait.
            result.setElapsed((int) (SystemClock.elapsedRealtime() - start));
            return result;
        }

        return MediaFrame.fail((short) -1);
    }

    /**
     * Resumes the host and repeats the join only when a name and source are known. ready is
     * cleared afterwards in either case.
     */
    synchronized void rejoin() {
        roomHost.resume();
        if (null != this.roomName && null != this.reportBuilder.cacheSource) {
            this.join(this.roomName, this.reportBuilder.cacheSource);
        }
        this.ready = false;
    }

    void onPeerRemoved(Peer peer) {
        this.statistics.peerClosed(peer.getId());
        this.updateRoomStatus();
    }

    /**
     * A ready room is rejoined; otherwise the join timer is (re)armed, subject to scheduleJoin's
     * 3000 ms throttle.
     */
    void ensureConnected() {
        if (this.isReady()) {
            this.rejoin();
        } else {
            this.scheduleJoin();
        }
    }

    void updateCapacity() {
        // Only sets canAccept; resetAccept and onReady clear it.
        if (this.peers.size() < 5) {
            this.canAccept = true;
        }
    }

    /**
     * Called when the section count changes, to retry a connect that failed earlier.
     */
    void retryFailedJoin() {
        // Retries only while a failed join is pending and the room is not ready. A second failure
        // leaves needsRejoin set for the next call.
        if (needsRejoin && !isReady()) {
            boolean state = roomHost.sendJoin(this);
            if (state) {
                this.needsRejoin = false;
            }
        }
    }

    void resetAccept() {
        this.canAccept = false;
    }

    /**
     * Creates a peer only when allowCreation is set; otherwise it returns null for an unknown id.
     * A new peer is registered in the statistics before it is returned.
     */
    Peer getOrCreatePeer(ChannelInfo id, boolean allowCreation, boolean internal) {
        Peer peer = this.peers.get(id);
        if (null == peer && allowCreation) {
            peer = this.peerFactory.create(id, this, internal);
            this.peers.put(id, peer);
            this.statistics.addPeer(id);
            this.statistics.peerAdded(id, peer.getMaxStreams());
            this.updateRoomStatus();
        }

        return peer;
    }

    /**
     * Requires attach to have bound a room key first.
     */
    int getHash() {
        return roomKey.hashCode();
    }

    boolean hasChannel() {
        return null != roomKey;
    }

    synchronized boolean isReady() {
        return ready;
    }

    void join(String roomName, ProgressReport source) {
        // Re-joining the same name while not ready and with no reconnect pending only refreshes
        // the progress source and registration, and starts no new connect.
        boolean skip = Objects.equals(roomName, this.roomName)
                && !this.ready && null == this.reconnectTask;
        this.statistics.setProgress(source);
        this.reportBuilder.setSource(source);

        if (skip) {
            this.statistics.setRoomName(roomName);
            if (null != this.roomKey) {
                AppHolder.getInstance().getConfig().getStatsManager().register(this.statistics);
            }
            return;
        }

        this.cancelReconnect();
        // When the host reports rejection, the join is recorded as failed so retryFailedJoin can
        // try later.
        if (roomHost.isRejected()) {
            this.markJoinFailed(roomName);
            return;
        }

        // Switching to a different name first leaves the old room, releasing all its peers.
        if (null != this.roomName && !this.roomName.equals(roomName)) {
            this.roomName = roomName;
            this.statistics.setRoomName(roomName);
            this.leaveRoom();
        } else if (null == this.roomName) {
            this.roomName = roomName;
            this.statistics.setRoomName(roomName);
        }

        this.scheduleReconnect();
    }

    /**
     * Builds the full join report and then flushes statistics, in the same order as getReportInfo.
     */
    JSONObject getJoinInfo() throws Throwable {
        JSONObject result = this.reportBuilder.buildReport(this.roomName, this.type, this.manager.sections);
        this.reportStats();
        return result;
    }

    /**
     * A first key, or a changed key, starts reporting and onJoined; a changed key first detaches
     * the old one. The same key restarts them only after leaveRoom has cleared initialized.
     */
    synchronized void attach(ChannelInfo roomKey) {
        this.statistics.setRoomKey(roomKey);

        if (null == this.roomKey) {
            this.roomKey = roomKey;
            this.scheduleReport();
            this.onJoined();
        } else if (!this.roomKey.equals(roomKey)) {
            this.detach();
            this.roomKey = roomKey;
            this.scheduleReport();
            this.onJoined();
        } else if (!this.initialized) {
            this.scheduleReport();
            this.onJoined();
        }

        // Set after the branches because detach, through leaveRoom, clears it.
        this.initialized = true;
    }

    void detach() {
        if (null != this.roomKey) {
            // The leave message is sent only when a key was bound; peers are released either way.
            this.roomHost.sendLeave(roomKey);
        }

        this.leaveRoom();
    }

    boolean canAcceptMore() {
        // Both flags must hold: capacity was reopened and fewer than 5 peers are present.
        return this.canAccept && this.peers.size() < 5;
    }

    synchronized void onReady() {
        this.ready = true;
        this.canAccept = false;
        this.detach();
        // The host is paused only when every room is ready; see RoomManager.allReady.
        this.manager.allReady();
    }
}
