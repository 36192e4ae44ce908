/*
 * Carries one answer or data frame between peers, plus local outcomes built by the static
 * factories. read decodes the body that PeerEvent.parse hands over after the seven-byte header,
 * and bodyLength with writeBody produce the same layout for PeerEvent.encode. A sender fills a
 * frame through setSize and setData; a receiver reads getData and isEnd, and for an accepted
 * transfer uses getStream.
 */
package app.sdk.core.rtc.message;

import androidx.annotation.NonNull;

import app.rtc.Peer;
import app.rtc.packet.TransferStream;

import java.nio.ByteBuffer;

/**
 * An answer (type 3) or data frame (4, or 5 asking for an ACK) from a peer's server, or a local
 * broadcast result. Status 200 OK, 404 not found, -2 stream error, 0 unknown request; local results:
 * -1 failed, -3 P2P disabled, -4 no answer in time.
 */
public final class MediaFrame extends PeerEvent {
    private final short status;
    private int size;
    private int offset;
    private boolean end;
    /**
     * Starts empty so bodyLength, writeBody and toString work on a frame that never got data.
     */
    private byte[] data = new byte[0];
    /**
     * Shown by toString only; writeBody does not send it.
     */
    private int elapsed;
    private Peer peer;
    private TransferStream stream;

    public MediaFrame(short type, int id, short status) {
        super(type, id);
        this.status = status;
    }

    /**
     * Takes status, size, offset and the end flag, then every remaining byte as data; a truncated
     * buffer throws BufferUnderflowException, which parse turns into null.
     */
    static MediaFrame read(short type, int id, ByteBuffer b) {
        MediaFrame f = new MediaFrame(type, id, b.getShort());
        f.size = b.getInt();
        f.offset = b.getInt();
        f.end = b.get() != 0;
        f.data = new byte[b.remaining()];
        b.get(f.data);
        return f;
    }

    public static MediaFrame found(int id) {
        return new MediaFrame((short) 3, id, (short) 200);
    }

    public static MediaFrame create(short status, int id) {
        return new MediaFrame((short) 3, id, status);
    }

    public static MediaFrame fail(short status) {
        return new MediaFrame((short) 0, 0, status);
    }

    public static MediaFrame disabled() {
        return fail((short) -3);
    }

    public static MediaFrame empty() {
        return fail((short) -4);
    }

    /**
     * Copies len bytes of buf; offset is the count of bytes sent before this frame.
     */
    public void setData(byte[] buf, int len, int offset) {
        // buf must hold at least len bytes; the copy leaves this frame unchanged when the caller
        // reuses buf.
        this.data = new byte[len];
        System.arraycopy(buf, 0, data, 0, len);
        this.offset = offset;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public int getSize() {
        return size;
    }

    public short getStatus() {
        return status;
    }

    public boolean isSuccess() {
        return status == 200;
    }

    public void attachRequest(Peer peer, PeerSignal request) {
        this.peer = peer;
    }

    public Peer getPeer() {
        return peer;
    }

    /**
     * The stream that receives the transfer this answer accepted; made once.
     */
    public synchronized TransferStream getStream() {
        // size is read only here, so a setSize after the first call does not reach the stream;
        // synchronized so two callers get the same one.
        if (stream == null) {
            stream = new TransferStream(id, size);
        }
        return stream;
    }

    public byte[] getData() {
        return data;
    }

    public boolean isEnd() {
        return end;
    }

    @Override
    int bodyLength() {
        // 11 = status 2 + size 4 + offset 4 + end flag 1; for example, 1000 data bytes give a body
        // of 1011 and a whole message of 1018.
        return 11 + data.length;
    }

    @Override
    void writeBody(ByteBuffer b) {
        b.putShort(status).putInt(size).putInt(offset).put((byte) (end ? 1 : 0)).put(data);
    }

    @NonNull
    @Override
    public String toString() {
        return "MediaFrame{type=" + type + ", id=" + id + ", status=" + status + ", size=" + size
                + ", offset=" + offset + ", len=" + data.length + ", elapsed=" + elapsed + '}';
    }
}
