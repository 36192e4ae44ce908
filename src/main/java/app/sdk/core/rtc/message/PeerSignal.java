/*
 * Encodes a request after the shared header as hash, a signed 16-bit key length and the key in
 * UTF-8. A null key is written with length -1 and read back as null, so a null key survives the
 * round trip.
 */
package app.sdk.core.rtc.message;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A request to a peer's server: 1 probe, 2 start transfer, 100 cancel. hash names the room it is
 * meant for; the id's high byte is the requester's stream type.
 */
public final class PeerSignal extends PeerEvent {
    private final String key;
    private final int hash;

    public PeerSignal(short type, String key, int hash, int id) {
        super(type, id);
        this.key = key;
        this.hash = hash;
    }

    static PeerSignal read(short type, int id, ByteBuffer b) {
        int hash = b.getInt();
        short len = b.getShort();
        String key = null;
        if (len >= 0) {
            byte[] k = new byte[len];
            b.get(k);
            key = new String(k, StandardCharsets.UTF_8);
        }
        return new PeerSignal(type, key, hash, id);
    }

    public String getKey() {
        return key;
    }

    public int getHash() {
        return hash;
    }

    public int getStreamId() {
        // The arithmetic shift keeps the sign: id 0x05000010 gives 5, while 0x80000001 gives -128.
        return id >> 24;
    }

    @Override
    int bodyLength() {
        // 6 = hash 4 + length 2; key "abc" gives 9 bytes, or 16 with the header.
        return 6 + (key == null ? 0 : key.getBytes(StandardCharsets.UTF_8).length);
    }

    @Override
    void writeBody(ByteBuffer b) {
        b.putInt(hash);
        if (key == null) {
            b.putShort((short) -1);
        } else {
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            b.putShort((short) k.length).put(k);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "PeerSignal{type=" + type + ", id=" + id + ", hash=" + hash + ", key=" + key + '}';
    }
}
