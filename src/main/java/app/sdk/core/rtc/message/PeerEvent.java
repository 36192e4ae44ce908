/*
 * Frames every peer message. parse reads the shared header and passes the rest to PeerSignal.read
 * or MediaFrame.read by kind. encode writes the header, then asks the subclass for bodyLength and
 * writeBody, so those two must agree on the byte count.
 */
package app.sdk.core.rtc.message;

import org.webrtc.DataChannel;

import java.nio.ByteBuffer;

/**
 * A binary data-channel message. Layout (big-endian): byte kind (1 signal, 2 frame), short type,
 * int id, then the kind's own fields.
 */
public abstract class PeerEvent {
    static final byte SIGNAL = 1;
    static final byte FRAME = 2;

    protected final short type;
    protected final int id;

    PeerEvent(short type, int id) {
        this.type = type;
        this.id = id;
    }

    public short getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    /**
     * null for anything that is not a message.
     */
    public static PeerEvent parse(DataChannel.Buffer buffer) {
        if (!buffer.binary) {
            return null;
        }
        try {
            // duplicate has its own position, so reading here leaves the caller's buffer position
            // where it was.
            ByteBuffer b = buffer.data.duplicate();
            byte kind = b.get();
            short type = b.getShort();
            int id = b.getInt();
            if (kind == SIGNAL) {
                return PeerSignal.read(type, id, b);
            } else if (kind == FRAME) {
                return MediaFrame.read(type, id, b);
            }
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    public DataChannel.Buffer encode() {
        // 7 = kind 1 + type 2 + id 4; ByteBuffer.allocate is big-endian by default.
        ByteBuffer b = ByteBuffer.allocate(7 + bodyLength());
        // Every subclass other than PeerSignal is sent with the frame kind.
        b.put(this instanceof PeerSignal ? SIGNAL : FRAME).putShort(type).putInt(id);
        writeBody(b);
        // flip sets the limit to the bytes written and the position to zero, so the whole message
        // is sent.
        b.flip();
        return new DataChannel.Buffer(b, true);
    }

    abstract int bodyLength();

    abstract void writeBody(ByteBuffer b);
}
