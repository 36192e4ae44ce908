package app.kernel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.core.AppHolder;
import app.util.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the default network and tells listeners when it comes or goes.
 */
public final class Kernel2 {
    private static volatile Kernel2 instance;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public interface ConnectionListener {
        void onStateChanged(ConnectionState state);
    }

    public static final class ConnectionState {
        private final boolean available;

        public ConnectionState(boolean available) {
            this.available = available;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    private Kernel2() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppHolder.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    notifyState(new ConnectionState(true));
                }

                @Override
                public void onLost(Network network) {
                    notifyState(new ConnectionState(false));
                }
            });
        } catch (Throwable e) {
            Logger.error("Kernel2", "no network callback: " + e);
        }
    }

    public static Kernel2 getInstance() {
        if (instance == null) {
            synchronized (Kernel2.class) {
                if (instance == null) {
                    instance = new Kernel2();
                }
            }
        }
        return instance;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Hands a state to every listener (the network callback, or a test).
     */
    public void notifyState(ConnectionState state) {
        for (ConnectionListener l : listeners) {
            l.onStateChanged(state);
        }
    }
}
