// Stand-in for the IM SDK's core client listeners (RongCloud; see ImServer).
package io.rong.imlib;

import io.rong.imlib.listener.OnReceiveMessageWrapperListener;

import java.util.ArrayList;
import java.util.List;

public final class RongCoreClient {
    static final List<IRongCoreListener.ConnectionStatusListener> statusListeners = new ArrayList<>();
    static final List<OnReceiveMessageWrapperListener> messageListeners = new ArrayList<>();

    public static void addConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        statusListeners.add(listener);
    }

    public static void removeConnectionStatusListener(IRongCoreListener.ConnectionStatusListener listener) {
        statusListeners.remove(listener);
    }

    public static void addOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        messageListeners.add(listener);
    }

    public static void removeOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        messageListeners.remove(listener);
    }

    static void notifyStatus(IRongCoreListener.ConnectionStatusListener.ConnectionStatus status) {
        // Called synchronously from ImServer, on the caller's thread, rather than from a network
        // event.
        for (IRongCoreListener.ConnectionStatusListener l : new ArrayList<>(statusListeners)) l.onChanged(status);
    }
}
