/*
 * Builds tagged byte-count samples: sample for bytes played, sampleForCache for origin bytes
 * fetched into the cache, and measure for peer traffic in either direction. Each sample holds its
 * kind constant and its count.
 */
package app.cache.speed;

/**
 * Traffic samples for RoomStore: bytes delivered to the player, fetched from the origin into the
 * cache, and sent to or received from peers.
 */
public final class SpeedUtil {
    public static final int PLAY = 0;
    public static final int CDN = 1;
    public static final int P2P_UPLOAD = 2;
    public static final int P2P_DOWNLOAD = 3;

    public static final class Sample {
        public final int kind;
        public final int bytes;

        Sample(int kind, int bytes) {
            this.kind = kind;
            this.bytes = bytes;
        }
    }

    public static Sample sample(int bytes) {
        return new Sample(PLAY, bytes);
    }

    public static Sample sampleForCache(int bytes) {
        return new Sample(CDN, bytes);
    }

    public static Sample measure(boolean upload, int bytes) {
        return new Sample(upload ? P2P_UPLOAD : P2P_DOWNLOAD, bytes);
    }
}
