/*
 * A lazy singleton. On first getInstance it registers a default-network callback through the
 * context AppHolder holds, then passes each available or lost event to its listeners. notifyState
 * is the only path to the listeners, used by the callback and also callable directly. Before
 * AppHolder.init the callback cannot be registered, and only direct notifyState calls reach
 * listeners.
 */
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
public final class NetworkWatcher {
    private static volatile NetworkWatcher instance;
    /**
     * Copy-on-write because callbacks arrive on a system thread while listeners may be added
     * elsewhere; each notify walks a snapshot. Listeners are never removed.
     */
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

    private NetworkWatcher() {
        try {
            ConnectivityManager cm = (ConnectivityManager) AppHolder.getInstance().getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // onAvailable can fire again for each new default network, so listeners may see
            // repeated true states.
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
            // Any failure, such as AppHolder not yet being initialised or an API level below 24
            // lacking this call, is logged and leaves the watcher with no system events.
            Logger.error("NetworkWatcher", "no network callback: " + e);
        }
    }

    public static NetworkWatcher getInstance() {
        // Double-checked locking on the volatile field builds the watcher only once.
        if (instance == null) {
            synchronized (NetworkWatcher.class) {
                if (instance == null) {
                    instance = new NetworkWatcher();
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
