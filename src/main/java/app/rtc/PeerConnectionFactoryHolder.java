/*
 * Lazily creates one process-wide PeerConnectionFactory behind a double-checked singleton. Both
 * the holder and the factory fields are volatile so the unsynchronized null checks see fully built
 * objects. PeerConnectionFactory.initialize runs once, inside the lock, before the builder creates
 * the factory. The internal tracer and WebrtcLogger are installed only when the account config
 * enables both tracing and logging.
 */
package app.rtc;

import app.core.AppHolder;

import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;

/**
 * 连接工厂持有者
 */
public class PeerConnectionFactoryHolder {
    private static volatile PeerConnectionFactoryHolder instance;
    private volatile PeerConnectionFactory factory;

    private PeerConnectionFactoryHolder() {
    }

    public static PeerConnectionFactoryHolder getInstance() {
        if (null == instance) {
            synchronized (PeerConnectionFactoryHolder.class) {
                if (null == instance) {
                    instance = new PeerConnectionFactoryHolder();
                }
            }
        }
        return instance;
    }

    public PeerConnectionFactory getFactory() {
        if (null == factory) {
            synchronized (this) {
                if (null == factory) {
                    PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(AppHolder.getInstance().getContext());
                    AppHolder.RtcAccount holder = AppHolder.getInstance().getConfig();
                    if (holder.isTraceEnabled() && holder.isLogEnabled()) {
                        // The LS_ERROR severity passed here sets the lowest level WebRTC forwards
                        // to WebrtcLogger.
                        builder.setEnableInternalTracer(true).setInjectableLogger(new WebrtcLogger(), Logging.Severity.LS_ERROR);
                    }
                    PeerConnectionFactory.initialize(builder.createInitializationOptions());
                    factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
                }
            }
        }

        return this.factory;
    }
}
