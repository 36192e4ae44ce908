/*
 * Lazily builds the one CacheManager for the process in p2p_segments under the app's cache
 * directory. The volatile field and double-checked lock on the class make concurrent first callers
 * share a single instance.
 */
package app.sdk.core.cache;

import app.core.AppHolder;

import java.io.File;

/**
 * The process-wide segment cache, in the app cache dir, up to 200 MB.
 */
public final class CacheManagerHolder {
    /**
     * 200 × 1024 × 1024 = 209,715,200 bytes; the L suffix keeps the product in long arithmetic.
     */
    private static final long MAX_BYTES = 200L * 1024 * 1024;
    private static volatile CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManagerHolder.class) {
                if (instance == null) {
                    File dir = new File(AppHolder.getInstance().getContext().getCacheDir(), "p2p_segments");
                    instance = new CacheManager(dir, MAX_BYTES);
                }
            }
        }
        return instance;
    }
}
