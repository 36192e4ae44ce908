/*
 * Releases IjkMediaPlayer instances on a worker thread instead of the caller's thread. recycle
 * creates a single-thread scheduled executor on first use, with this class as its thread factory.
 * It then schedules player.release() with no delay and records the future in a small LRU cache
 * under a rising id. Each task removes its own entry once the release is done.
 */
package com.dueeeke.videoplayer.ijk;

import android.util.LruCache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

final class IjkPlayerRecycler implements ThreadFactory {
    private int mRecycleId = 0;
    private ScheduledExecutorService mExecutor;
    /**
     * Holds at most 5 futures. A removed entry is cancelled without interrupting, so a release
     * already running completes; an evicted one is left to run, so its player is still released.
     */
    private final LruCache<Integer, ScheduledFuture<?>> mSfCache = new LruCache<Integer, ScheduledFuture<?>>(5) {
        @Override
        protected void entryRemoved(boolean evicted, Integer key, ScheduledFuture<?> oldValue, ScheduledFuture<?> newValue) {
            if (!evicted) oldValue.cancel(false);
        }
    };

    /**
     * The counter is incremented before it is returned, so ids start at 1.
     */
    private int recycleId() {
        return ++mRecycleId;
    }


    private int mThreadNum = 0;

    /**
     * Threads are named IjkPlayerRecycler-1, -2 and so on. A new thread inherits daemon status and
     * priority from its creator, so both are forced back to non-daemon and normal priority.
     */
    @Override
    public Thread newThread(Runnable r) {
        Thread t = new Thread(r, "IjkPlayerRecycler-" + ++mThreadNum);
        if (t.isDaemon()) t.setDaemon(false);
        if (t.getPriority() != Thread.NORM_PRIORITY) t.setPriority(Thread.NORM_PRIORITY);
        return t;
    }

    void recycle(IjkMediaPlayer player) {
        // Created lazily on the first recycle, with this object as its thread factory.
        if (mExecutor == null) mExecutor = Executors.newSingleThreadScheduledExecutor(this);
        final int recycleId = recycleId();
        final ScheduledFuture<?> sf = mExecutor.schedule(() -> {
            player.release();
            // This runs after release(), so the cancel(false) that the removal triggers cannot
            // stop the release.
            mSfCache.remove(recycleId);
        }, 0, TimeUnit.MICROSECONDS);
        mSfCache.put(recycleId, sf);
    }
}
