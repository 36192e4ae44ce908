/*
 * Keeps a size index in an access-ordered LinkedHashMap that mirrors the files in dir, with total
 * as their sum. The constructor rebuilds the index from disk, and get, contains and sizeOf read
 * it. openWriter streams into a .part file, and the writer's close calls commit, which renames the
 * file, updates the index and evicts from the least recently used end. All index access is
 * synchronized on the manager.
 */
package app.sdk.core.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The segment byte cache: one file per key (named by the key's MD5) in a directory, written to a
 * ".part" file and renamed on commit, least recently used entries dropped past maxBytes.
 */
public final class CacheManager {
    private final File dir;
    private final long maxBytes;
    /**
     * Access order (true) makes get and sizeOf move an entry to the tail, so iteration starts at
     * the least recently used. Keys are hashed file names, not the caller's keys.
     */
    private final LinkedHashMap<String, Long> sizes = new LinkedHashMap<>(16, 0.75f, true);
    private long total;

    public CacheManager(File dir, long maxBytes) {
        this.dir = dir;
        this.maxBytes = maxBytes;
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Leftover .part files are unfinished writes and are deleted, so a resumed writer
                // can only continue a part begun in this process.
                if (f.getName().endsWith(".part")) {
                    f.delete();
                } else {
                    // Existing files enter in listing order, not by last use, and total may start
                    // above maxBytes until the next commit.
                    sizes.put(f.getName(), f.length());
                    total += f.length();
                }
            }
        }
    }

    /**
     * A committed entry, opened for reading by open().
     */
    public final class CacheEntry {
        private final File file;
        private InputStream stream;

        private CacheEntry(File file) {
            this.file = file;
        }

        public void open() throws IOException {
            // Each open makes a new stream, which the caller must close.
            stream = new FileInputStream(file);
        }

        public InputStream getInputStream() {
            return stream;
        }
    }

    /**
     * Writes one entry: close() commits it, abort() discards it.
     */
    public final class CacheWriter {
        private final String name;
        private final File part;
        private final OutputStream out;
        private boolean done;

        private CacheWriter(String name, boolean append) throws IOException {
            this.name = name;
            this.part = new File(dir, name + ".part");
            dir.mkdirs();
            // With append, an existing .part is continued; otherwise it is truncated.
            this.out = new FileOutputStream(part, append);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
        }

        /**
         * Later calls, and a close after abort, do nothing.
         */
        public synchronized void close() throws IOException {
            if (!done) {
                done = true;
                out.close();
                commit(name, part);
            }
        }

        public synchronized void abort() throws IOException {
            if (!done) {
                done = true;
                out.close();
                part.delete();
            }
        }
    }

    private static String nameOf(String key) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero bytes and %032x pads them back, so every name is 32
            // hex characters.
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized boolean contains(String key) {
        // containsKey does not count as an access, so this check leaves the LRU order alone,
        // unlike get and sizeOf.
        return sizes.containsKey(nameOf(key));
    }

    /**
     * Size in bytes, or -1 when absent.
     */
    public synchronized long sizeOf(String key) {
        Long size = sizes.get(nameOf(key));
        return size == null ? -1 : size;
    }

    /**
     * null when absent; marks the entry as recently used.
     */
    public synchronized CacheEntry get(String key) {
        String name = nameOf(key);
        // Only the index is checked here; the file itself is opened later by open().
        return sizes.get(name) == null ? null : new CacheEntry(new File(dir, name));
    }

    public synchronized void delete(String key) {
        String name = nameOf(key);
        Long size = sizes.remove(name);
        if (size != null) {
            total -= size;
            new File(dir, name).delete();
        }
    }

    /**
     * resumed appends to the partial entry being written for the key.
     */
    public CacheWriter openWriter(String key, boolean resumed) throws IOException {
        return new CacheWriter(nameOf(key), resumed);
    }

    private synchronized void commit(String name, File part) throws IOException {
        File file = new File(dir, name);
        // Any older entry under the name is removed first, so total never counts it twice.
        Long old = sizes.remove(name);
        if (old != null) {
            total -= old;
        }
        // If the rename fails, the part is deleted and nothing is indexed.
        if (!part.renameTo(file)) {
            part.delete();
            throw new IOException("commit failed: " + name);
        }
        sizes.put(name, file.length());
        total += file.length();
        Iterator<Map.Entry<String, Long>> it = sizes.entrySet().iterator();
        // Evicts from the least recently used end until total fits, skipping the new entry, so a
        // lone entry larger than maxBytes is kept. Example: with max 100 and entries A of 60 then
        // B of 50, committing B removes A and leaves 50.
        while (total > maxBytes && it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            if (e.getKey().equals(name)) {
                continue;
            }
            total -= e.getValue();
            new File(dir, e.getKey()).delete();
            it.remove();
        }
    }
}
