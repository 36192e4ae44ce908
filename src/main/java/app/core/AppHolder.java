/*
 * A process-wide holder that init sets and the rest of the SDK reads through getInstance. It keeps
 * the application context and the host's RtcAccount, which carries the identity, signaling server,
 * stream cache size, optional download database and logging flags; the account's timeouts and the
 * scale are fixed values. StatsManager and Session accept calls but do nothing, and PrefsStore
 * wraps SharedPreferences by name.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import app.cache.db.CacheDatabase;
import app.rtc.RtcConfig;
import app.sdk.core.stats.StatsRecorder;

import java.util.ArrayList;

/**
 * Holds what the SDK runs on: the application Context and the account config the host hands to
 * init.
 */
public final class AppHolder {
    /**
     * volatile, so a holder set by init on one thread is seen by others; each init replaces it.
     */
    private static volatile AppHolder instance;

    private final Context context;
    private final RtcAccount account;

    private AppHolder(Context context, RtcAccount account) {
        this.context = context;
        this.account = account;
    }

    public static void init(Context context, RtcAccount account) {
        // The application context is kept, never the caller's, so an Activity passed in is not
        // held beyond its life.
        instance = new AppHolder(context.getApplicationContext(), account);
    }

    /**
     * null until init.
     */
    public static AppHolder getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public RtcAccount getConfig() {
        return account;
    }

    public long getServerTime() {
        // This is the local device clock, in ms since the epoch.
        return System.currentTimeMillis();
    }

    /**
     * Load factor for the peer wait; 1 is none.
     */
    public float getScale() {
        return 1f;
    }

    public PrefsStore getPrefs(String name) {
        // Each call returns a new wrapper over the same app-private SharedPreferences for that
        // name.
        return new PrefsStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * The SDK configuration: account id, signaling server, cache and timing settings.
     */
    public static class RtcAccount {
        private final String id;
        private final String serverUrl;
        private final int cacheSize;
        /**
         * Optional; UrlLoader treats null as having no downloaded streams and uses the segment
         * cache.
         */
        private CacheDatabase cacheDatabase;
        private boolean logEnabled = true;
        private boolean traceEnabled;
        /**
         * Created with the account, so everything using this account shares one StatsManager and
         * one Session.
         */
        private final StatsManager statsManager = new StatsManager();
        private final Session session = new Session();

        /**
         * cacheSize is the number of streams remembered (at least 1).
         */
        public RtcAccount(String id, String serverUrl, int cacheSize) {
            this.id = id;
            this.serverUrl = serverUrl;
            // Clamped, so 0 or a negative value becomes 1.
            this.cacheSize = Math.max(cacheSize, 1);
        }

        public String getId() {
            return id;
        }

        public String getServerUrl() {
            return serverUrl;
        }

        public int getCacheSize() {
            return cacheSize;
        }

        public CacheDatabase getCacheDatabase() {
            return cacheDatabase;
        }

        public void setCacheDatabase(CacheDatabase cacheDatabase) {
            this.cacheDatabase = cacheDatabase;
        }

        public boolean isLogEnabled() {
            return logEnabled;
        }

        /**
         * The SDK's log, on unless the host turns it off.
         */
        public void setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
        }

        public boolean isTraceEnabled() {
            return traceEnabled;
        }

        /**
         * With the log on, also WebRTC's tracer and its errors forwarded to the log; read once, when
         * P2P first starts.
         */
        public void setTraceEnabled(boolean traceEnabled) {
            this.traceEnabled = traceEnabled;
        }

        /**
         * Base wait for peer answers, ms.
         */
        public int getBaseTimeout() {
            return 1000;
        }

        /**
         * Wait for a peer's ACK, ms.
         */
        public long getAckTimeout() {
            return 5000;
        }

        public StatsManager getStatsManager() {
            return statsManager;
        }

        public Session getSession() {
            return session;
        }
    }

    /**
     * The rooms' statistics; nothing reads them here.
     */
    public static final class StatsManager {
        public void register(StatsRecorder recorder) {
        }

        public void unregister(StatsRecorder recorder) {
        }

        public void update(StatsRecorder recorder) {
        }
    }

    /**
     * What the signaling server told this client: its uuid and the last P2P config. Nothing reads
     * them here.
     */
    public static final class Session {
        public void setUuid(String uuid) {
        }

        public void update(RtcConfig config) {
        }
    }

    /**
     * SharedPreferences by name; keys() is a copy, so entries may be removed while iterating.
     */
    public static final class PrefsStore {
        private final SharedPreferences prefs;

        PrefsStore(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public Iterable<String> keys() {
            return new ArrayList<>(prefs.getAll().keySet());
        }

        public String getString(String key, String defValue) {
            return prefs.getString(key, defValue);
        }

        public SharedPreferences.Editor edit() {
            return prefs.edit();
        }
    }
}
