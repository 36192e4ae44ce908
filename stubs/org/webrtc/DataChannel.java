// Stands for Google WebRTC's org.webrtc.DataChannel (native library): one end of an in-process loopback pair.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {

    /**
     * Lacks the library's maxRetransmitTimeMs, protocol and id fields, and the loopback reads none
     * of these options.
     */
    public static class Init {
        public boolean ordered = true;
        public int maxRetransmits = -1;
        public boolean negotiated = false;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    final String label;
    DataChannel twin;
    private State state = State.CONNECTING;
    private Observer observer;
    private boolean disposed;

    DataChannel(String label) {
        this.label = label;
    }

    public void registerObserver(Observer observer) {
        synchronized (PeerConnection.LOCK) {
            checkLive();
            this.observer = observer;
        }
    }

    public State state() {
        synchronized (PeerConnection.LOCK) {
            checkLive();
            return state;
        }
    }

    /** Copies the remaining bytes now (callers reuse their arrays) and delivers them in order to the twin. */
    public boolean send(Buffer buffer) {
        synchronized (PeerConnection.LOCK) {
            checkLive();
            if (state != State.OPEN || twin == null) {
                return false;
            }
            ByteBuffer src = buffer.data.duplicate();
            byte[] copy = new byte[src.remaining()];
            src.get(copy);
            final DataChannel target = twin;
            final boolean binary = buffer.binary;
            PeerConnection.post(() -> {
                Observer o = target.observerIfOpen();
                if (o != null) {
                    o.onMessage(new Buffer(ByteBuffer.wrap(copy), binary));
                }
            });
            return true;
        }
    }

    /**
     * Unlike the library, close never throws after dispose, and here it also moves the paired end
     * to CLOSED.
     */
    public void close() {
        synchronized (PeerConnection.LOCK) {
            if (!disposed) {
                setState(State.CLOSED);
            }
            if (twin != null && !twin.disposed) {
                twin.setState(State.CLOSED);
            }
        }
    }

    /**
     * A second dispose does not throw here, unlike the library, which checks that the channel
     * still exists.
     */
    public void dispose() {
        synchronized (PeerConnection.LOCK) {
            disposed = true;
            observer = null;
        }
    }

    /** Called under the lock; the observer hears of the change later, on the event thread. */
    void setState(State next) {
        if (state == next) {
            return;
        }
        state = next;
        PeerConnection.post(() -> {
            Observer o;
            synchronized (PeerConnection.LOCK) {
                o = observer;
            }
            if (o != null) {
                o.onStateChange();
            }
        });
    }

    private Observer observerIfOpen() {
        synchronized (PeerConnection.LOCK) {
            return state == State.OPEN ? observer : null;
        }
    }

    private void checkLive() {
        if (disposed) {
            throw new IllegalStateException("DataChannel has been disposed.");
        }
    }
}
