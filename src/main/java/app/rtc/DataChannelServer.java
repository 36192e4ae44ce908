/*
 * Serves stored data to a remote peer over a data channel, answering each incoming PeerSignal in
 * handleRequest. A type-1 request asks for a key's size, looked up first in the cache and then in
 * the room's file storage; a type-2 request opens a stream from the same two sources and pumps it
 * in chunks on the send executor; a type-100 request closes it. Open streams are kept in one map
 * keyed by request id and stream id, guarded by this object's monitor. Pumping ends by closing its
 * own entry, or by sending a failure frame when a send fails or reading throws.
 */
package app.rtc;

import android.util.Log;

import app.sdk.core.cache.CacheManager;
import app.sdk.core.cache.CacheManagerHolder;
import app.cache.speed.SpeedUtil;
import app.cache.db.CacheDatabase;
import app.sdk.core.storage.PeerRegistry;
import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.rtc.message.PeerSignal;
import app.store.RoomStore;
import app.util.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * 数据通道服务器
 */
final class DataChannelServer {
    /**
     * Receives every outgoing frame; its type and room id also select the storage record and the
     * statistics store.
     */
    private final Peer peer;
    /**
     * Holds one stream per request/stream id pair; it is touched only inside synchronized methods
     * or from getOrCreateStream, which runs under handleRequest's lock.
     */
    private final Map<RequestKey, DataStream> streams = new HashMap<>();
    private final RtcPeer rtcPeer;
    /**
     * Per-type store fed with the byte count of each frame sent.
     */
    private final RoomStore statistics;

    /**
     * Common face of cache-backed and file-backed sources; pumpStream polls isClosed between
     * reads, so closing from another thread stops the loop after the current frame.
     */
    interface DataStream extends Closeable {
        @Override
        void close() throws IOException;

        InputStream getInputStream() throws IOException;

        boolean isClosed();

        boolean isReadable();
    }

    /**
     * Map key; equals and hashCode compare both ids by value, so a key rebuilt by toKey finds the
     * entry stored for the same request.
     */
    private static final class RequestKey {
        private final int requestId;
        private final int streamId;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (null != obj && getClass() == obj.getClass()) {
                RequestKey that = (RequestKey) obj;
                return requestId == that.requestId
                        && streamId == that.streamId;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(requestId, streamId);
        }

        private RequestKey(int requestId, int streamId) {
            this.requestId = requestId;
            this.streamId = streamId;
        }
    }

    private static abstract class BaseStream implements DataStream {

        @Override
        public void close() throws IOException {
            StreamUtils.closeStream(this);
        }

        public abstract void delete();
    }

    /**
     * Reads a cache entry, opening it only on the first getInputStream call.
     */
    private static class CacheStream extends BaseStream {
        private final CacheManager cache;
        private final String key;
        private InputStream stream;
        private boolean closed = false;

        /**
         * Marks the stream closed even if it was never opened, so a pump loop or readability check
         * sees it as finished.
         */
        @Override
        public void close() throws IOException {
            if (null != stream) {
                stream.close();
                stream = null;
            }
            closed = true;
        }

        /**
         * Unlike FileStream.delete, this also removes the key from the cache after closing.
         */
        @Override
        public void delete() {
            try {
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            cache.delete(key);
        }

        /**
         * Opens the entry once and returns the same stream on later calls; if the cache no longer
         * holds the key, it returns null.
         */
        @Override
        public InputStream getInputStream() throws IOException {
            if (null == stream) {
                CacheManager.CacheEntry entry = cache.get(key);
                if (null != entry) {
                    entry.open();
                    stream = entry.getInputStream();
                }
            }
            return stream;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public boolean isReadable() {
            // Readable only while the key is still cached and close has not been called.
            return cache.contains(key) && !closed;
        }

        private CacheStream(CacheManager cache, String key) {
            this.cache = cache;
            this.key = key;
        }
    }

    /**
     * Reads a storage file, creating the FileInputStream on the first getInputStream call.
     */
    private static class FileStream extends BaseStream {
        private final File file;
        private InputStream stream;
        private boolean closed = false;

        @Override
        public void close() throws IOException {
            if (null != stream) {
                stream.close();
            }
            stream = null;
            closed = true;
        }

        /**
         * Only closes the stream; the file itself is left in place.
         */
        @Override
        public void delete() {
            try {
                close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private FileStream(File file) {
            this.file = file;
        }

        @Override
        public InputStream getInputStream() throws IOException {

            if (null == stream) {
                stream = new FileInputStream(file);
            }

            return stream;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public boolean isReadable() {
            return file.exists() && file.isFile() && !closed;
        }
    }

    DataChannelServer(Peer peer, RtcPeer rtcPeer) {
        this.peer = peer;
        this.rtcPeer = rtcPeer;
        // Statistics are kept per peer type, so servers for peers of the same type share one
        // store.
        this.statistics = RoomStore.forType(peer.getType());
    }

    /**
     * Returns the cached size if the key is cached, otherwise the storage file's length, narrowed
     * to int. It returns -1 for a null key, a missing storage record or a null file. An empty file
     * gives 0, which handleRequest also answers as not found.
     */
    private int getLength(PeerSignal request) {
        String key = request.getKey();
        if (null == key) {
            return -1;
        }

        CacheManager cache = CacheManagerHolder.getInstance();
        long size;
        if (cache.contains(key)) {
            size = cache.sizeOf(key);
        } else {
            CacheDatabase.CacheRecord storage = getStorage();
            if (null == storage) {
                return -1;
            }
            File file = storage.getFile(key);
            if (null == file) {
                return -1;
            }
            size = file.length();
        }

        return (int) size;
    }

    /**
     * 关闭流
     *
     * @param request 请求信息
     * @param reason  关闭原因（日志）
     */
    private synchronized void closeStream(PeerSignal request, String reason, boolean needResponse) {
        // The key is rebuilt from the request's ids, so any message carrying the same pair closes
        // the stream a start request opened.
        RequestKey key = toKey(request);
        // Removing before closing means the next start request for this pair builds a new stream
        // rather than reusing this one.
        Closeable stream = streams.remove(key);
        if (null != stream) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Only an explicit close message from the peer releases a send waiting for its ACK.
        // Automatic and error closes leave it waiting.
        if (needResponse) {
            peer.releaseAckWait();
        }
        Logger.info("DCServer", "close from:" + reason);
    }

    /**
     * 获取请求数据流
     *
     * @param request 请求信息
     * @return 数据流
     */
    private DataStream getOrCreateStream(PeerSignal request) {
        // Returns an existing readable stream for the pair, or a new one. It returns null when the
        // key is null, no source exists, or an existing stream has become unreadable.
        RequestKey key = toKey(request);
        DataStream stream = streams.get(key);

        if (null == stream) {
            String url = request.getKey();
            if (null == url) {
                return null;
            }

            CacheManager cache = CacheManagerHolder.getInstance();
            // The cache is preferred over file storage when both could serve the key.
            if (cache.contains(url)) { // 缓存
                stream = new CacheStream(cache, url);
                streams.put(key, stream);
            } else {
                CacheDatabase.CacheRecord storage = getStorage();
                // Without a storage record nothing is stored in the map, and null is returned.
                if (null != storage) { // 文件
                    File file = storage.getFile(url);
                    stream = new FileStream(file);
                    streams.put(key, stream);
                }
            }
        } else {
            // A stale entry is dropped and closed so the caller gets null and the pair can be
            // opened fresh on a later request.
            if (!stream.isReadable()) {
                streams.remove(key);
                if (!stream.isClosed()) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Logger.error("DCServer", Log.getStackTraceString(e));
                    }
                }
                stream = null;
            }
        }

        return stream;
    }

    private CacheDatabase.CacheRecord getStorage() {
        return PeerRegistry.getInstance().lookup(peer.getType(), peer.getRoomId());
    }

    private RequestKey toKey(PeerSignal request) {
        return new RequestKey(request.getId(), request.getStreamId());
    }

    /**
     * 推数据流
     *
     * @param ds      流
     * @param request 请求信息
     */
    private void pumpStream(DataStream ds, PeerSignal request) {
        // Runs on the send executor. It reads up to 61440 bytes at a time and sends each chunk as
        // a frame tagged with the request id and status 200. It stops at end of input or when the
        // stream is closed.
        int requestId = request.getId();
        try {
            InputStream stream = ds.getInputStream();
            final byte[] buffer = new byte[61440];

            int sequence = 0;
            int offset = 0;
            int len;

            // isClosed is checked before each read, so a close message from the peer ends the loop
            // without sending an error.
            while (!ds.isClosed() && (len = stream.read(buffer)) >= 0) {
                ++sequence;
                short frameType;
                // Every sixth frame gets type 5 and the rest type 4. For example, sequences 1 to 5
                // are type 4, 6 is type 5, and 7 to 11 are type 4 again.
                if (0 == sequence % 6) {
                    frameType = 5;
                } else {
                    frameType = 4;
                }
                MediaFrame frame = new MediaFrame(frameType, requestId, (short) 200);
                // offset is the byte position of this chunk in the source. After three full reads
                // it is 3 × 61440 = 184320.
                frame.setData(buffer, len, offset);
                boolean sent = peer.sendMessage(frame);
                // A false return from sendMessage is treated as a timeout: the stream is closed
                // and a failure frame is sent.
                if (!sent) {
                    sendError(request, requestId, "time out");
                    return;
                }
                offset += len;

                statistics.record(SpeedUtil.measure(true, len));
            }

            // At end of input the server closes its own entry without releasing the peer's ACK
            // wait.
            if (!ds.isClosed()) {
                closeStream(request, "auto close", false);
            }
        } catch (Throwable e) {
            // Errors after a close are expected, because reading a closed stream can throw, so
            // they are neither logged nor answered.
            if (!ds.isClosed()) {
                Logger.error("DCServer", Log.getStackTraceString(e));
                sendError(request, requestId, "io error");
            }
        }
    }

    /**
     * 开始传输数据
     *
     * @param request 请求信息
     */
    private void startStreaming(PeerSignal request) {
        // Pumping is handed to the executor so handleRequest returns at once and releases the lock
        // that closeStream and closeAll need.
        DataStream ds = getOrCreateStream(request);
        if (null != ds) {
            rtcPeer.getSendExecutor().execute(() -> pumpStream(ds, request));
        } else {
            // With no stream to serve, the peer gets the same type-4, -2 frame that sendError
            // sends.
            MediaFrame message = new MediaFrame((short) 4, request.getId(), (short) -2);
            peer.sendMessage(message);
        }
    }

    /**
     * Closes first, so the map entry is gone before the failure frame reaches the peer.
     */
    private void sendError(PeerSignal request, int requestId, String reason) {
        closeStream(request, reason, false);
        MediaFrame message = new MediaFrame((short) 4, requestId, (short) -2);
        peer.sendMessage(message);
    }

    /**
     * Only a type-1 request returns a frame, either found with the size or a 404 frame, and an
     * unknown type returns a code-0 frame. Start and close requests answer through the peer and
     * return null.
     */
    public synchronized MediaFrame handleRequest(PeerSignal request) {
        if (request.getType() == 1) { // 检测数据
            int len = this.getLength(request);
            MediaFrame response;
            if (len > 0) {
                Logger.info("DCServer", "found request : " + request);
                response = MediaFrame.found(request.getId());
                response.setSize(len);
            } else {
                response = MediaFrame.create((short) 404, request.getId());
            }

            return response;
        } else if (request.getType() == 2) { // 开始传输数据
            this.startStreaming(request);
        } else if (request.getType() == 100) { // 关闭流
            closeStream(request, "msg close", true);
        } else {
            Logger.error("DCServer", "request(" + request.toString() + ") type error " + request.getType());
            return MediaFrame.create((short) 0, request.getId());
        }

        return null;
    }

    /**
     * Closes every open stream without releasing the ACK wait, unlike a type-100 close message.
     * Exceptions are printed, and the remaining streams are still closed.
     */
    public synchronized void closeAll() {
        for (Closeable stream : streams.values()) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        streams.clear();
    }
}
