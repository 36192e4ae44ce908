package app.cache.m3u8;

import app.cache.db.CacheDatabase;
import app.core.AppHolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: SDK init, a download store, stream text, and reaching package-private app.rtc members. */
final class Sdk {

    static AppHolder.RtcAccount init(int cacheSize) {
        AppHolder.RtcAccount account = new AppHolder.RtcAccount("t", "http://127.0.0.1:9", cacheSize);
        AppHolder.init(RuntimeEnvironment.getApplication(), account);
        return account;
    }

    /** A download store with one record, under key, holding file for the segment whose url ends in name. */
    static CacheDatabase database(String key, String name, File file) {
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
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    return open(m).invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        return open(target.getClass().getDeclaredField(name)).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        open(target.getClass().getDeclaredField(name)).set(target, value);
    }

    private static <T extends AccessibleObject> T open(T o) {
        o.setAccessible(true);
        return o;
    }
}
