/*
 * Passes bytes from source to the caller while copying them into a cache writer for cacheKey, and
 * optionally records read speed in the RoomStore for type. The writer opens on the first read,
 * each chunk read is written to it, and close commits it only if the transfer was judged complete,
 * otherwise aborts it. Completeness comes from reaching the known length or, when the length is
 * unknown or the stream resumed, from hitting end of stream. A failed open or write stops caching
 * for good but not reading.
 */
package app.cache.m3u8;

import android.util.Log;

import app.util.Logger;
import app.cache.speed.SpeedUtil;
import app.sdk.core.cache.CacheManager;
import app.store.RoomStore;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class CacheInputStream extends FilterInputStream {

    private boolean complete = false;

    /**
     * Once true, no writer is opened or written again for this stream.
     */
    private volatile boolean failed;

    private long totalRead = 0;

    private final long length;

    private final boolean resumed;
    private final boolean cacheEnabled;
    private final boolean recordSpeed;

    private byte type;

    private final InputStream source;
    private final CacheManager cacheStore;
    private final String cacheKey;

    private final RoomStore speedMeter;

    /**
     * Null before the first read and after a successful abort.
     */
    private volatile CacheManager.CacheWriter writer;

    public CacheInputStream(InputStream source, long len, CacheManager cacheStore, String key, boolean resumed, boolean recordSpeed, byte type, boolean cacheEnabled) {
        super(source);
        // A resumed stream drops its length, so only end of stream can mark it complete.
        this.length = resumed ? -1 : len;
        this.source = source;
        this.cacheStore = cacheStore;
        this.cacheKey = key;
        this.resumed = resumed;
        this.recordSpeed = recordSpeed;
        this.type = type;
        this.cacheEnabled = cacheEnabled;
        this.speedMeter = RoomStore.forType(type);
    }

    /**
     * The writer is cleared only when abort succeeds.
     */
    private void abortWriter(){
        if (writer != null) {
            try {
                writer.abort();
                writer = null;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int available() throws IOException {
        return source.available();
    }

    @Override
    public void close() throws IOException {
        source.close();
        try {
            if (writer != null) {
                // Commits only when complete; a writer already cleared by abortWriter is skipped.
                if (complete) {
                    writer.close();
                } else {
                    writer.abort();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
    }

    @Override
    public synchronized void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    @Override
    public int read() throws IOException {
        byte[] wd = new byte[1];
        int s = read(wd, 0, 1);
        if (s != -1) {
            return wd[0] & 0xff;
        } else {
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long n) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        int n = -1;

        try {
            n = source.read(buffer, offset, len);

            // The writer opens lazily on the first read, even one that hits end of stream, and is
            // never reopened after a failure, its own opening included.
            if (cacheEnabled && writer == null && !failed) {
                try {
                    writer = this.cacheStore.openWriter(this.cacheKey, resumed);
                } catch (IOException e) {
                    failed = true;
                }
            }

            // End of stream marks completion only when no length is known. Example: a length of
            // 1000 that ends after 800 bytes stays incomplete, and close aborts the writer.
            if (n <= 0) {
                if (this.length <= 0) {
                    complete = true;
                }
                return n;
            }

            // A negative type turns off speed recording even when recordSpeed is set.
            if (this.recordSpeed && this.type >= 0) {
                speedMeter.record(SpeedUtil.sampleForCache(n));
            }

            if (this.cacheEnabled && !failed) {
                try {
                    writer.write(buffer, offset, n);
                } catch (Throwable e) {
                    failed = true;

                    abortWriter();
                }
            }

            totalRead += n;

            // Example: length 1000 read as 600 then 400 makes totalRead 1000 and sets complete
            // before end of stream is seen.
            if (this.length > 0 && totalRead >= length) {//full read
                complete = true;
            }
        } catch (IOException e) {
            // The source error aborts the writer for good and goes on to the caller, so a
            // truncated transfer is not taken for a complete one.
            Logger.debug("CacheInputStream", Log.getStackTraceString(e));
            failed = true;
            abortWriter();
            throw e;
        }

        return n;
    }
}
