/*
 * Passes reads through unchanged while recording each positive byte count as a speed sample in the
 * RoomStore for the given type. Single-byte and whole-array reads go through the offset read, so
 * every path is recorded. Failures other than IOException are wrapped in one.
 */
package app.cache.m3u8;

import app.cache.speed.SpeedUtil;
import app.store.RoomStore;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class ProgressInputStream extends FilterInputStream {

    private final RoomStore meter;

    protected ProgressInputStream(InputStream in, byte type) {
        super(in);
        meter = RoomStore.forType(type);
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
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        try {
            int n = super.read(buffer, offset, len);

            // Zero and -1 results are not recorded.
            if (n > 0) {
                meter.record(SpeedUtil.sample(n));
            }

            return n;
        } catch (Throwable e) {
            if (e instanceof IOException) {
                throw e;
            } else {
                throw new IOException(e);
            }
        }
    }
}
