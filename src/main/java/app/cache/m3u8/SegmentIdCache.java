/*
 * Gives each channel, a URL plus a raw id, a small byte id and reuses it while the channel stays
 * in an LRU cache. The mapping is persisted in preferences so it survives restarts. A new id is
 * the lowest free slot in inUse. When the LRU drops a channel, entryRemoved frees its slot and
 * clears its progress, room, peer, file-store and preference records. Shared maps are guarded by
 * locking on urlCache.
 */
package app.cache.m3u8;

import android.annotation.SuppressLint;
import android.util.LruCache;

import app.channel.ChannelInfo;
import app.core.AppHolder;
import app.sdk.core.storage.PeerRegistry;
import app.store.RoomStore;
import app.rtc.RtcClient;

import java.util.HashMap;
import java.util.Map;

/**
 * 保存视频流地址到segmentId的映射关系
 *
 */
public final class SegmentIdCache
{

    private final int cacheSize;
    private final LruCache<ChannelInfo, Byte> urlCache;
    private final Map<Byte, ChannelInfo> idToUrl;
    private final boolean[] inUse;
    private final AppHolder.PrefsStore prefs;
    private final Map<Byte, SegmentProgress> progressById;
    private final CacheFileStore store;

    SegmentIdCache(CacheFileStore store)
    {
        idToUrl = new HashMap<Byte, ChannelInfo>();
        progressById = new HashMap<Byte, SegmentProgress>();
        cacheSize = AppHolder.getInstance().getConfig().getCacheSize();
        // Capacity is one below the slot count. With cacheSize 10 there are 11 slots, so an 11th
        // channel still finds a free id, and putting it evicts the oldest entry, which frees that
        // id.
        urlCache = new LruCache<ChannelInfo, Byte>(
                Math.min(cacheSize, Byte.MAX_VALUE - 1)
        )
        {
            @Override
            protected void entryRemoved(boolean evicted, ChannelInfo key, Byte oldValue,
                                        Byte newValue)
            {
                // Runs both for evictions and for replaced keys, releasing the old id everywhere
                // it was recorded, in memory and on disk.
                inUse[oldValue] = false;
                idToUrl.remove(oldValue);
                progressById.remove(oldValue);
                RoomStore.clear(oldValue);
                RtcClient.removeRoom(oldValue);
                SegmentIdCache.this.store.delete(oldValue);
                PeerRegistry.remove(oldValue);
                prefs.edit().remove(String.valueOf(oldValue)).commit();
            }
        };
        // store and prefs are assigned before the loading loop because a put there can evict and
        // call entryRemoved.
        this.store = store;
        // ids are signed bytes; one slot more than the LRU capacity
        inUse = new boolean[Math.min(
                cacheSize + 1, Byte.MAX_VALUE
        )];
        prefs = AppHolder.getInstance().getPrefs("p2p_m3u8_map");
        // Each key is an id in decimal and its value a serialized channel; entries that fail are
        // printed and skipped.
        for (String key : prefs.keys())
        {
            try
            {
                ChannelInfo info = ChannelInfo.fromString(prefs.getString(key, null));
                if (info != null)
                {
                    //init时,使用LRUCache
                    byte segmentId = Byte.parseByte(key);
                    // Not written back, since the entry was just read from prefs.
                    cacheEntry(info, segmentId,false);
                    inUse[segmentId] = true;
                }
            }
            catch (Throwable ignored)
            {
                ignored.printStackTrace();
            }
        }
    }

    @SuppressLint("ApplySharedPref")
    private void cacheEntry(ChannelInfo info, byte segmentId,boolean toStore)
    {
        urlCache.put(info, segmentId);
        idToUrl.put(segmentId, info);
        if(toStore)
        {
            prefs.edit().putString(String.valueOf(segmentId), info.toString()).commit();
        }
    }

    public String getUrl(final byte streamId)
    {
        // Reads and writes of the shared maps synchronize on urlCache, the lock allocateId holds
        // while a put may trigger entryRemoved.
        synchronized (urlCache)
        {
            ChannelInfo result = idToUrl.get(streamId);
            return result==null?null:result.getKey();
        }
    }


    final SegmentProgress.ProgressProvider progressFactory = new SegmentProgress.ProgressProvider()
    {
        public SegmentProgress get(final byte streamId)
        {
            synchronized (urlCache)
            {
                SegmentProgress segmentProgress = progressById.get(streamId);
                if (segmentProgress == null)
                {
                    // Unknown ids get a duration -1 record, which isLive treats as live.
                    segmentProgress = SegmentProgress.unknown();
                    progressById.put(streamId, segmentProgress);
                }
                return segmentProgress;
            }

        }
    };

    byte allocateId(String url, int rawId)
    {
        synchronized (urlCache)
        {
            ChannelInfo key = ChannelInfo.of(url, rawId);
            Byte segmentId = urlCache.get(key);
            if (segmentId == null)
            {
                segmentId = -1;
                // Takes the lowest free slot; if all are taken, -1 is returned and nothing is
                // cached.
                for (byte i = 0; i < inUse.length; i++)
                {
                    if (!inUse[i])
                    {
                        segmentId = i;
                        break;
                    }
                }
                if (segmentId == -1)
                {
                    return segmentId;
                }
                // The slot is marked after the put, so an eviction inside the put frees the
                // evicted id and not this one.
                cacheEntry(key, segmentId,true);
                inUse[segmentId] = true;
            }
            return segmentId;
        }
    }


    /**
     * 记录加载进度
     */
    SegmentProgress updateProgress(byte segmentId, int position, int duration)
    {
        synchronized (urlCache)
        {
            SegmentProgress progress = progressById.get(segmentId);
            if (progress == null)
            {
                // A changed duration swaps in a new record that keeps the segment range but starts
                // from position 0 before the new position is set.
                progress = new SegmentProgress(duration);
                progressById.put(segmentId, progress);
            }
            else if (progress.getDuration() != duration)
            {
                progress = new SegmentProgress(progress, duration);
                progressById.put(segmentId, progress);
            }
            progress.setPosition(position);
            return progress;
        }
    }

}
