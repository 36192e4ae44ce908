/*
 * Maps a one-byte key to a file named by the key's decimal value inside a "<config id>_m3u8"
 * directory under the app's files directory, and opens it for reading or writing or deletes it.
 * Only openWrite creates the directory; openRead returns null and delete does nothing when no
 * regular file is there.
 */
package app.cache.m3u8;

import app.core.AppHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class CacheFileStore {

    private static File cacheDir(boolean create) {
        AppHolder holder = AppHolder.getInstance();
        File dir = new File(holder.getContext().getFilesDir(), holder.getConfig().getId() + "_m3u8");

        if (create) {
            if (!dir.exists()) {
                dir.mkdirs();
            } else if (!dir.isDirectory()) {
                dir.delete();
                dir.mkdirs();
            }
        }

        return dir;
    }

    private File fileFor(boolean create, byte key) {
        File dir = cacheDir(create);
        // Negative keys give names such as "-3".
        return new File(dir, String.valueOf(key));
    }

    InputStream openRead(byte key) throws Throwable {
        File file = fileFor(false, key);

        if (file.exists() && file.isFile()) {
            return new FileInputStream(file);
        } else {
            return null;
        }
    }

    OutputStream openWrite(byte key) throws Throwable {
        File file = fileFor(true, key);
        return new FileOutputStream(file);
    }

    void delete(byte key) {
        File file = fileFor(false, key);

        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }
}
