/*
 * Reads an m3u8 playlist from source, gunzipping it first when compress is set, turns each line
 * into a Line, SegmentLine or KeyLine, and serves the re-rendered text as bytes through the
 * InputStream read methods. parseLines reads all text lines, parses them (in parallel chunks for
 * large playlists), numbers the segment lines and sets segmentCount; buildBuffer then renders each
 * line's getText once into buffer, which read and available share. Rewriting of URIs is left to
 * resolveUri; when keyed is set, segment URIs also get a base-36 tag and the key URI a trailing
 * "0". Only the first EXT-X-KEY tag carrying a URI becomes a key line.
 */
package app.cache.m3u8;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import app.util.Logger;

/**
 * Input stream that serves an m3u8 playlist with its segment and key URIs rewritten by {@link #resolveUri}.
 */
public abstract class BaseM3u8InputStream extends InputStream {

    /**
     * Scratch buffer for the gunzip copy, released once the copy finishes.
     */
    private volatile byte[] rawBuffer;

    /**
     * Rendered playlist bytes, built once by buildBuffer; an empty array when building failed.
     */
    protected volatile byte[] buffer;

    /**
     * Holds raw strings first, then Line objects as parsing replaces them in place; null until
     * parseLines runs.
     */
    protected volatile List<?> lines;

    /**
     * Read offset into buffer; only read advances it, and mark, reset and skip are unsupported, so
     * it never moves back.
     */
    protected int position = 0;
    /**
     * Set once the first key line is made; after that every '#' line stays a plain Line.
     */
    private boolean keyParsed = false;

    /**
     * -1 means unset, and SegmentLine adds its tag only when this is non-negative.
     */
    protected byte streamId = -1;

    /**
     * Number of SegmentLine entries, set at the end of parseLines; also the bound a segment index
     * must stay below for its tag.
     */
    protected int segmentCount;

    protected final InputStream source;
    protected final boolean compress;
    /**
     * When true, non-playlist segment URIs get a tag or "0" and the key URI gets "0" appended.
     */
    private final boolean keyed;

    public BaseM3u8InputStream(InputStream source, boolean compress, boolean keyed) {
        this.source = source;
        this.compress = compress;
        this.keyed = keyed;
    }

    protected static class Line {

        protected final String text;

        /**
         * Empty lines and '#' lines stay plain unless the line is the first key tag with a URI;
         * every other line becomes a SegmentLine. isM3u8 resolves the URI here, so resolveUri runs
         * during parsing, and a URI not ending in ".m3u8" triggers onNonPlaylistSegment.
         */
        public static Line parse(BaseM3u8InputStream owner, @NonNull String line) {
            if ("".equals(line)) {
                return new Line(line);
            } else if (line.startsWith("#")) {
                if (owner.keyParsed) {
                    return new Line(line);
                }
                KeyLine keyLine = owner.parseKeyLine(line);
                if (keyLine == null) {
                    return new Line(line);
                } else {
                    owner.keyParsed = true;
                    return keyLine;
                }
            }
            UriLine uriLine = new SegmentLine(owner, line);
            if (!uriLine.isM3u8()) {
                owner.onNonPlaylistSegment();
            }
            return uriLine;
        }

        private Line(@NonNull String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class UriLine extends Line {

        /**
         * -1 while unknown, then 1 for a playlist URI and 0 otherwise, cached after the first
         * check.
         */
        private int m3u8Flag = -1;
        protected String resolved;
        protected String fullUrl;
        protected final BaseM3u8InputStream owner;

        private UriLine(BaseM3u8InputStream owner, String line) {
            super(line);
            this.owner = owner;
        }

        @Override
        public String getText() {
            return resolveUrl();
        }

        public String getFullUrl() {
            resolveUrl();
            return fullUrl;
        }

        public String resolveUrl() {
            return resolve(text);
        }

        /**
         * The first result is cached, so resolveUri runs once per line and later calls return it
         * whatever argument they pass.
         */
        protected String resolve(String line) {
            if (resolved == null) {
                resolved = owner.resolveUri(line, this);
            }
            return resolved;
        }

        public boolean isM3u8() {
            return checkM3u8(resolveUrl());
        }

        /**
         * The query string is ignored: "a/b.m3u8?x=1" counts as a playlist, "a/b.ts" does not.
         */
        protected boolean checkM3u8(String line) {
            if (m3u8Flag == -1) {
                int p = line.indexOf('?');
                if (p == -1) {
                    m3u8Flag = line.endsWith(".m3u8") ? 1 : 0;
                } else {
                    m3u8Flag = line.substring(0, p).endsWith(".m3u8") ? 1 : 0;
                }
            }

            return m3u8Flag == 1;
        }
    }

    protected static class SegmentLine extends UriLine {

        private int lineIndex = -1;

        private SegmentLine(BaseM3u8InputStream owner, String line) {
            super(owner, line);
        }

        @Override
        public String getText() {
            // With keyed set, a non-playlist URI gets a tag of streamId, line index and
            // segmentCount in base 36 joined by "_", then the tag's length in base 36; "0" is
            // appended instead when any value is out of range or the tag passes 36 chars. Example:
            // streamId 5, index 12, count 40 give tag "5_c_14" of length 6, so "5_c_146" is
            // appended.
            if (!isM3u8()) {
                String resolve = super.resolveUrl();
                if (owner.keyed) {
                    if (owner.streamId >= 0 && lineIndex >= 0 && owner.segmentCount > 0 && lineIndex < owner.segmentCount) {
                        String tag = Integer.toString(owner.streamId, 36) + "_" + Integer.toString(lineIndex, 36) + "_" + Integer.toString(owner.segmentCount, 36);
                        if (tag.length() > 36) {
                            resolve += "0";
                        } else {
                            resolve += tag + Integer.toString(tag.length(), 36);
                        }
                    } else {
                        resolve += "0";
                    }
                }
                return resolve;
            } else {
                return super.getText();
            }
        }

        /**
         * Set by parseLines in playlist order, counting only SegmentLine entries from 0.
         */
        public void setIndex(int index) {
            lineIndex = index;
        }
    }

    /**
     * Accepts only lines whose text between '#' and the first ':' is EXT-X-KEY. Attributes are
     * split on every ',', parts without '=' are dropped, and if URI appears more than once the
     * last one sets uri and uriIndex; surrounding double quotes are removed from the URI value.
     */
    private KeyLine parseKeyLine(String text) {
        int p = text.indexOf(':');
        if (p == -1 || !"EXT-X-KEY".equals(text.substring(1, p))) {
            return null;
        }
        String[] attribs = text.substring(p + 1).split(",");
        List<KeyLine.KeyAttribute> keyAttributes = new ArrayList<>();
        int uriIndex = 0;
        String uri = null;
        for (String attrib : attribs) {
            p = attrib.indexOf('=');
            if (p != -1) {
                String key = attrib.substring(0, p);
                String value = attrib.substring(p + 1);
                keyAttributes.add(new KeyLine.KeyAttribute(key, value));
                if ("URI".equals(key)) {
                    uriIndex = keyAttributes.size() - 1;
                    if (!TextUtils.isEmpty(value) && value.charAt(0) == '"' && value.charAt(value.length() - 1) == '"') {
                        uri = value.substring(1, value.length() - 1);
                    } else {
                        uri = value;
                    }
                }
            }
        }

        // A key tag with no URI, or an empty one, stays a plain line and does not set keyParsed.
        if (!TextUtils.isEmpty(uri)) {
            return new KeyLine(this, text, keyAttributes, uriIndex);
        }

        return null;
    }

    private static class KeyLine extends UriLine {

        private static final class KeyAttribute {

            private final String name;
            private String value;

            public KeyAttribute(String name, String value) {
                this.name = name;
                this.value = value;
            }
        }

        private final List<KeyAttribute> attributes;
        private final int uriIndex;

        private KeyLine(BaseM3u8InputStream owner, String text, List<KeyAttribute> attributes, int uriIndex) {
            super(owner, text);
            this.attributes = attributes;
            this.uriIndex = uriIndex;
        }

        private String unquote(String value) {
            if (value == null) {
                return null;
            }
            if (value.startsWith("\"") && value.endsWith("\"")) {
                return value.substring(1, value.length() - 1);
            }
            return value;
        }

        /**
         * Rebuilds the tag from the stored attributes in their order, with the URI value replaced
         * by the quoted resolved URI; parts dropped at parse time do not reappear. Writing the
         * quoted value back is harmless because resolveUrl reads the attribute only before the
         * first resolution.
         */
        @Override
        public String getText() {
            StringBuilder sb = new StringBuilder();
            sb.append('#');
            sb.append("EXT-X-KEY");
            sb.append(':');
            KeyAttribute uriAttribute = attributes.get(uriIndex);
            uriAttribute.value = '"' + resolveUrl() + '"';
            int i = 0;
            for (KeyAttribute at : attributes) {
                sb.append(at.name).append('=').append(at.value);
                if (i < attributes.size() - 1) {
                    sb.append(',');
                }
                i++;
            }
            return sb.toString();
        }

        @Override
        public String resolveUrl() {
            if (resolved == null) {
                KeyAttribute uriAttribute = attributes.get(uriIndex);
                resolve(unquote(uriAttribute.value));
            }
            if (owner.keyed) {
                return resolved + "0";
            } else {
                return resolved;
            }
        }

        @Override
        public boolean isM3u8() {
            return false;
        }

        @Override
        protected boolean checkM3u8(String line) {
            return false;
        }
    }

    /**
     * Called once per URI line, with the raw line text for segments and the unquoted URI for the
     * key; for large playlists it may run on several pool threads at once.
     */
    protected abstract String resolveUri(String uri, UriLine line);

    /**
     * Hook run once per parsed non-playlist segment line; does nothing here, and may be called
     * from pool threads.
     */
    public void onNonPlaylistSegment() {

    }

    @Override
    public synchronized void mark(int readLimit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    /**
     * Goes through the array read; masking to 0..255 keeps a 0xFF byte apart from the -1 end
     * marker.
     */
    @Override
    public int read() throws IOException {
        byte[] wd = new byte[1];
        int s = read(wd, 0, 1);
        if (s != -1) {
            return wd[0] & 0xff;
        } else {
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public long skip(long n) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public int available() throws IOException {
        // Forces buildBuffer, so the first call parses the whole playlist; the value is the full
        // rendered length.
        return bufferLength();
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Failures from close are swallowed here.
            close();
        } catch (Throwable e) {
            //ignored
        }
    }

    /**
     * Parses the contiguous slice [chunkSize*chunkIndex, min(chunkSize*(chunkIndex+1), size)) in
     * place. Slices never overlap, so each task writes its own indices. '#' lines are left for
     * parseLines to parse in order, so the first key tag is the one rewritten.
     */
    private static class ParseTask implements Runnable {

        private final int chunkSize;
        private final int chunkIndex;
        private final List<Object> lines;
        private final CountDownLatch latch;
        private final BaseM3u8InputStream owner;

        @Override
        public void run() {
            try {
                // Example: 10,001 lines on 4 processors give chunks of 2501, so task 3 covers
                // indices 7503 to 10000.
                int l = Math.min(chunkSize * (chunkIndex + 1), lines.size());
                for (int i = chunkSize * chunkIndex; i < l; i++) {
                    if (((String) lines.get(i)).startsWith("#")) {
                        continue;
                    }
                    Line line = Line.parse(owner, (String) lines.get(i));
                    lines.set(i, line);
                    if (line instanceof SegmentLine) {
                        line.getText();
                    }
                }
            } catch (Throwable e) {
                // A failure leaves the rest of the chunk as strings, which the final pass in
                // parseLines parses afterwards.
                e.printStackTrace();
            }
            // Counted down even after a failure, so the await in parseLines can return.
            latch.countDown();
        }

        private ParseTask(BaseM3u8InputStream owner, int chunkSize, int chunkIndex, List<Object> lines, CountDownLatch down) {
            this.chunkSize = chunkSize;
            this.chunkIndex = chunkIndex;
            this.lines = lines;
            this.latch = down;
            this.owner = owner;
        }
    }

    /**
     * Double-checked build on the volatile buffer, so concurrent callers render only once. Each
     * line's getText plus "\n" is written in the platform default charset.
     */
    protected byte[] buildBuffer() {
        if (buffer == null) {
            synchronized (this) {
                if (buffer == null) {
                    long start = System.currentTimeMillis();
                    try {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        OutputStreamWriter writer = new OutputStreamWriter(baos);
                        Logger.debug("BaseM3U8InputStream","parseLines line start time:" + System.currentTimeMillis());
                        List<Line> lines = parseLines();
                        Logger.debug("BaseM3U8InputStream","parseLines line end time:" + System.currentTimeMillis());
                        Logger.debug("BaseM3U8InputStream","write line start time:" + System.currentTimeMillis());

                        for (Line line : lines) {
                            writer.write(line.getText() + "\n");
                        }
                        Logger.debug("BaseM3U8InputStream","write line end time:" + System.currentTimeMillis());

                        baos.close();
                        // Closing the writer flushes its encoded bytes into baos, so it must come
                        // before toByteArray; closing a ByteArrayOutputStream first has no effect.
                        writer.close();
                        buffer = baos.toByteArray();
                    } catch (Throwable e) {
                        //ignored
                    }
                    Logger.debug("BaseM3U8InputStream","getBuffer time:" + (System.currentTimeMillis() - start));
                }

                // Also set after a failed build, so later callers get an empty array instead of
                // retrying.
                if (buffer == null) {
                    buffer = new byte[0];
                }
            }
        }

        return buffer;
    }

    public InputStream getInputStream() {
        // A gzip source is read whole into memory as plain bytes, and null is returned on I/O
        // error. Otherwise the source is returned as is.
        if (compress) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                GZIPInputStream gzip = new GZIPInputStream(source);
                if (rawBuffer == null) {
                    // 12 KiB chunk buffer, dropped after a successful copy.
                    rawBuffer = new byte[12 * 1024];
                }
                while (true) {
                    int s = gzip.read(rawBuffer, 0, rawBuffer.length);
                    if (s >= 0) {
                        baos.write(rawBuffer, 0, s);
                    } else {
                        break;
                    }
                }
                gzip.close();
                rawBuffer = null;
                return new ByteArrayInputStream(baos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        } else {
            return source;
        }
    }

    public int bufferLength() {
        return buildBuffer().length;
    }

    /**
     * Runs parsing once; later calls return the cached list. buildBuffer calls it under its lock.
     */
    protected List<Line> parseLines() {

        if (lines == null) {
            List list;
            BufferedReader r = null;
            try {
                // A null stream from getInputStream makes the reader constructor throw, which
                // leaves an empty list.
                r = new BufferedReader(new InputStreamReader(getInputStream()));
                String line;
                List<String> lines = new LinkedList<>();
                while ((line = r.readLine()) != null) {
                    lines.add(line);
                }
                // Copied into an ArrayList so the tasks can replace entries by index.
                list = this.lines = new ArrayList<>(lines);
            } catch (Exception e) {
                e.printStackTrace();
                list = this.lines = Collections.emptyList();
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            int processors = Runtime.getRuntime().availableProcessors();
            int size = list.size();
            // Parsing goes parallel only above 1000 lines per processor, e.g. more than 4000 lines
            // on 4 processors.
            if (size > processors * 1000) {
                ExecutorService executorService = Executors.newScheduledThreadPool(processors);
                // Chunk size is size divided by processors rounded up, so the chunks cover every
                // line.
                int v = size / processors;
                if (size % processors != 0) {
                    v++;
                }
                CountDownLatch down = new CountDownLatch(processors);
                for (int i = 0; i < processors; i++) {
                    ParseTask parseTask = new ParseTask(this, v, i, list, down);
                    executorService.execute(parseTask);
                }
                try {
                    down.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                executorService.shutdown();
            } else {
                // The sequential path parses '#' lines too, in order, so the first key tag is
                // found as in the parallel path.
                int sz = list.size();
                for (int i = 0; i < sz; i++) {
                    Line line = Line.parse(this, (String) this.lines.get(i));
                    list.set(i, line);
                }
            }

            // Final pass in playlist order: parses lines the tasks skipped and numbers segment
            // lines. Example: "#EXTM3U", "#EXTINF", "a.ts", "#EXTINF", "b.ts" give a.ts index 0,
            // b.ts index 1 and segmentCount 2.
            int segmentIndex = 0;
            for (int i = 0; i < size; i++) {
                Object line = list.get(i);
                if (line instanceof String) {
                    list.set(i, line = Line.parse(this, (String) line));
                }
                if (line instanceof SegmentLine) {
                    ((SegmentLine) line).setIndex(segmentIndex);
                    segmentIndex++;
                }
            }

            // Set after every index, and buildBuffer renders only after parseLines returns, so
            // each tag sees the final count.
            this.segmentCount = segmentIndex;
        }

        return (List<Line>) lines;
    }

    /**
     * Writes each line's original text field, so unlike read no URI is rewritten or tagged; errors
     * are logged, and closing the writer also closes os.
     */
    public void writeTo(OutputStream os) {
        List<Line> lines = parseLines();

        OutputStreamWriter writer = null;

        try {
            writer = new OutputStreamWriter(os);
            for (Line line : lines) {
                writer.write(line.text + "\n");
            }
        } catch (Throwable e) {
            Logger.error("BaseM3U8InputStream",Log.getStackTraceString(e));
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int read(byte[] wd) throws IOException {
        return read(wd, 0, wd.length);
    }

    /**
     * Copies from position: len bytes when more than len remain, otherwise the rest, and -1 once
     * nothing is left. Example: 100 bytes at position 90 with len 20 copy 10; the next call
     * returns -1. An empty rendered playlist reads as end of stream at once.
     */
    @Override
    public int read(byte[] wd, int off, int len) throws IOException {
        byte[] data = buildBuffer();
        if (data.length == 0) {
            return -1;
        }
        if (data.length > position + len) {
            System.arraycopy(data, position, wd, off, len);
            position += len;
            return len;
        } else {
            int maxLen = data.length - position;
            if (maxLen <= 0) {
                return -1;
            }
            System.arraycopy(data, position, wd, off, maxLen);
            position += maxLen;
            return maxLen;
        }
    }
}
