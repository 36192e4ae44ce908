/*
 * Connects a producer thread that writes frames with a consumer that reads through InputStream.
 * The object's monitor guards the chunk queue and the state, and every change calls notifyAll to
 * wake a blocked reader. The state leaves OPEN only once, by finishing, failing or closing, and
 * queued bytes are still handed out before the end or the error is reported. close also runs a
 * one-shot callback outside the lock.
 */
package app.rtc.packet;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

/**
 * The receiving pipe of one transfer from a peer: frames are written in, the reader blocks until
 * bytes arrive. It finishes when the expected size is reached (or a frame says end), and fails when
 * the remote reports an error (state 2) or the pipe is closed.
 */
public final class TransferStream extends InputStream {
    public static final int STATE_OPEN = 0;
    public static final int STATE_FINISHED = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_CLOSED = 3;

    private final int id;
    /**
     * The expected byte count; 0 or less means only an end flag can finish the transfer.
     */
    private final long size;
    private final ArrayDeque<byte[]> chunks = new ArrayDeque<>();
    private byte[] current;
    private int pos;
    private long written;
    private int state = STATE_OPEN;
    private Closeable onClose;

    public TransferStream(int id, long size) {
        this.id = id;
        this.size = size;
    }

    public int getId() {
        return id;
    }

    public synchronized void setOnClose(Closeable onClose) {
        this.onClose = onClose;
    }

    public synchronized boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public synchronized void write(byte[] b, int off, int len, boolean end) throws IOException {
        if (state != STATE_OPEN) {
            throw new IOException("channel " + id + " not open: " + state);
        }
        if (len > 0) {
            // The bytes are copied, so the caller may reuse its buffer once write returns.
            byte[] chunk = new byte[len];
            System.arraycopy(b, off, chunk, 0, len);
            chunks.add(chunk);
            written += len;
        }
        // Example: with size 100, frames of 60 and 40 bytes bring written to 100 on the second,
        // and the state becomes FINISHED without an end flag.
        if (end || (size > 0 && written >= size)) {
            state = STATE_FINISHED;
        }
        notifyAll();
    }

    public synchronized void setState(int state) {
        // Only the first move out of OPEN counts, so a later failure cannot undo a finish.
        if (this.state == STATE_OPEN) {
            this.state = state;
        }
        notifyAll();
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        // Queued chunks are drained first, so data that arrived before a failure or a finish is
        // still returned.
        while (current == null) {
            current = chunks.poll();
            pos = 0;
            if (current != null) {
                break;
            }
            if (state == STATE_FINISHED) {
                return -1;
            }
            if (state != STATE_OPEN) {
                throw new IOException("channel " + id + " failed: " + state);
            }
            try {
                wait();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        // A read returns at most the rest of one chunk: a 10-byte chunk read with len 4 yields 4,
        // then 4, then 2.
        int n = Math.min(len, current.length - pos);
        System.arraycopy(current, pos, b, off, n);
        pos += n;
        if (pos == current.length) {
            current = null;
        }
        return n;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int n = read(one, 0, 1);
        // Masking turns the signed byte into 0 to 255, keeping -1 free to mean end of stream.
        return n < 0 ? -1 : one[0] & 0xff;
    }

    /**
     * Fires the close callback once; a reader still waiting fails unless the transfer finished.
     */
    @Override
    public void close() throws IOException {
        Closeable callback;
        synchronized (this) {
            // A finished or failed state is kept; only an open one becomes CLOSED.
            if (state == STATE_OPEN) {
                state = STATE_CLOSED;
            }
            callback = onClose;
            onClose = null;
            notifyAll();
        }
        // The callback runs outside the monitor, so it may take other locks or touch this stream
        // without holding it.
        if (callback != null) {
            callback.close();
        }
    }
}
