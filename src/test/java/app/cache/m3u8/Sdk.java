/*
 * Test fixtures for the m3u8 cache tests. init registers an account with AppHolder against the
 * Robolectric application and returns it. database builds a one-record download store as a lambda.
 * in and text convert between UTF-8 strings and streams.
 */
package app.cache.m3u8;

import app.cache.db.CacheDatabase;
import app.core.AppHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: SDK init, a download store and stream text. */
final class Sdk {

    static AppHolder.RtcAccount init(int cacheSize) {
        AppHolder.RtcAccount account = new AppHolder.RtcAccount("t", "http://127.0.0.1:9", cacheSize);
        AppHolder.init(RuntimeEnvironment.getApplication(), account);
        return account;
    }

    /** A download store with one record, under key, holding file for the segment whose url ends in name. */
    static CacheDatabase database(String key, String name, File file) {
        // Any key but the given one yields null, so only that key finds a record. The record
        // always reports itself valid, and it gives back the file only for a url ending in name,
        // null otherwise.
        return k -> !key.equals(k) ? null : new CacheDatabase.CacheRecord() {
            public boolean isValid() {
                return true;
            }

            public File getFile(String url) {
                return url.endsWith(name) ? file : null;
            }
        };
    }

    static InputStream in(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    static String text(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies only the n bytes each read filled, until read returns -1 at end of stream. The
        // stream is closed afterwards, so callers cannot read from it again.
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
