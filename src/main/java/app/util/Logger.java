/*
 * Routes all SDK logging through log, which checks AppHolder's config first. Before AppHolder has
 * an instance, everything is printed, and a null message prints as the text null.
 */
package app.util;

import android.util.Log;

import app.core.AppHolder;

/**
 * SDK log: android.util.Log under the given tag ("P2pSdk" when null), silent when the account turns
 * logging off.
 */
public final class Logger {
    private static final String DEFAULT_TAG = "P2pSdk";

    public static void debug(String tag, String msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        log(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void log(int level, String tag, String msg) {
        AppHolder holder = AppHolder.getInstance();
        if (holder != null && !holder.getConfig().isLogEnabled()) {
            return;
        }
        Log.println(level, tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }
}
