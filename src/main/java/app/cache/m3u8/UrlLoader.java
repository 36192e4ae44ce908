/*
 * Runs the local HTTP proxy that a player reads HLS through. start creates one loader and its
 * ProxyServer, the rewrite methods turn origin urls into /m3u8 and /seg urls on it, and serve
 * dispatches each request. A playlist is fetched, rewritten by M3u8Playlist, given a stream id,
 * stored and joined to a P2P room, and its stored copy is served when the fetch fails. A segment
 * comes from the CacheManager, then the host's download record, then a peer, then the origin, and
 * every segment body is wrapped to report progress under its stream id.
 */
package app.cache.m3u8;

import android.content.Context;
import android.net.Uri;

import app.cache.db.CacheDatabase;
import app.core.AppHolder;
import app.rtc.RtcClient;
import app.sdk.core.cache.CacheManager;
import app.sdk.core.cache.CacheManagerHolder;
import app.sdk.core.rtc.message.MediaFrame;
import app.sdk.core.storage.PeerRegistry;
import app.stream.p2p.server.http.response.NetworkResponse;
import app.stream.p2p.server.http.response.StatusCode;
import app.stream.p2p.server.http.response.StatusMapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Maps remote playlist and segment urls to the local proxy on 127.0.0.1 and serves what it mapped.
 * Segment and key urls end in the "t" parameter, so the stream tag appended to them becomes its value.
 * Every segment is keyed by its absolute url: in the cache, the download store and P2P requests.
 */
public final class UrlLoader {
    private static final String M3U8_TYPE = "application/vnd.apple.mpegurl";
    /**
     * These are headers the proxy sets itself (length, chunking, type) or that apply to one
     * connection only, so copyHeaders never forwards them. They are listed in lower case for
     * comparison.
     */
    private static final List<String> HOP_HEADERS = Arrays.asList("content-length", "transfer-encoding",
            "connection", "keep-alive", "content-type");
    /**
     * This is the base of every rewritten url. start replaces the default port with the one
     * actually bound, and volatile lets rewrite calls on other threads see the change.
     */
    private static volatile String address = "http://127.0.0.1:18090";
    /**
     * Holds the loader that start returned, guarded by the class lock in both start and stop.
     */
    private static UrlLoader running;

    private final NetworkClient client = new NetworkClient(null);
    private final CacheFileStore store = new CacheFileStore();
    /**
     * Built on the same store that openStream writes playlists to and storedCopy reads them from.
     */
    final SegmentIdCache ids = new SegmentIdCache(store);
    private final CacheManager cache = CacheManagerHolder.getInstance();
    private ProxyServer server;

    UrlLoader() {
    }

    static void setPort(int port) {
        address = "http://127.0.0.1:" + port;
    }

    /**
     * Starts the SDK: keeps the context and account and serves on 127.0.0.1:port (0 takes a free
     * port). A second call returns the running loader.
     */
    public static synchronized UrlLoader start(Context context, AppHolder.RtcAccount account, int port) throws IOException {
        // Later calls ignore their context, account and port and return the first loader.
        if (running == null) {
            AppHolder.init(context, account);
            UrlLoader loader = new UrlLoader();
            loader.server = new ProxyServer(port, loader);
            // The true argument asks NanoHTTPD for daemon threads, so the proxy does not keep the
            // process alive.
            loader.server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            // The bound port is read back, which matters when port was 0.
            setPort(loader.server.getListeningPort());
            HttpServerLog.info("proxy on " + address);
            running = loader;
        }
        return running;
    }

    /**
     * Closes the proxy and ends the P2P client: its rooms, peers and signaling socket.
     */
    public void stop() {
        synchronized (UrlLoader.class) {
            server.stop();
            RtcClient.destroy();
            // running is cleared only when this is the current loader, so stopping an older one
            // leaves a newer start in place.
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * key names the stream for the download store and its P2P room; null means the playlist url.
     */
    public String rewritePlaylistUrl(String url, boolean nested, String parentUrl, String key, boolean cacheEnabled) {
        Uri.Builder b = Uri.parse(address + "/m3u8").buildUpon()
                .appendQueryParameter("c", cacheEnabled ? "1" : "0")
                .appendQueryParameter("n", nested ? "1" : "0");
        if (parentUrl != null) {
            b.appendQueryParameter("p", parentUrl);
        }
        if (key != null) {
            b.appendQueryParameter("k", key);
        }
        return b.appendQueryParameter("u", url).build().toString();
    }

    public static String rewriteSegmentUrl(String url, boolean cacheEnabled) {
        // The empty t is added after build, so whatever the caller appends becomes t's value
        // unencoded; tagOf reads that value from its end.
        return Uri.parse(address + "/seg").buildUpon()
                .appendQueryParameter("c", cacheEnabled ? "1" : "0")
                .appendQueryParameter("u", url)
                .build().toString() + "&t=";
    }

    /**
     * The segment tag "<id>_<index>_<count>" (base 36) at the end of t, followed by its length in
     * base 36, split in its three parts; null for the untagged "0".
     */
    static String[] tagOf(String t) {
        // Example: for t = "1_2_a5", the last char 5 gives len 5, and the five chars before it,
        // "1_2_a", split into id 1, index 2 and count 10. A last char that is not base 36 gives
        // -1, and a len reaching t's full length leaves no room, so both return null.
        int len = t == null || t.isEmpty() ? 0 : Character.digit(t.charAt(t.length() - 1), 36);
        if (len <= 0 || len >= t.length()) {
            return null;
        }
        return t.substring(t.length() - 1 - len, t.length() - 1).split("_");
    }

    NetworkResponse serve(String path, Map<String, String> params) throws Throwable {
        String url = params.get("u");
        boolean cacheEnabled = "1".equals(params.get("c"));
        // A missing u is rejected before the path is checked, so an unknown path without u gets
        // 400, not 404.
        if (url == null) {
            return answer(StatusMapper.BAD_REQUEST, "no url");
        } else if ("/m3u8".equals(path)) {
            HttpServerLog.info("playlist " + url + ("1".equals(params.get("n")) ? " in " + params.get("p") : ""));
            return servePlaylist(url, params.get("k"), cacheEnabled);
        } else if ("/seg".equals(path)) {
            String[] tag = tagOf(params.get("t"));
            // The cast keeps the low 8 bits, and untagged segments get -1, which skips the record
            // and peer lookups. A malformed number throws here, and ProxyServer turns that into
            // 502.
            byte id = tag == null ? -1 : (byte) Integer.parseInt(tag[0], 36);
            if (tag != null) {
                // the play position: this segment's index among the playlist's segments
                ids.updateProgress(id, Integer.parseInt(tag[1], 36), Integer.parseInt(tag[2], 36));
            }
            return serveSegment(url, id, cacheEnabled);
        }
        return answer(StatusMapper.NOT_FOUND, path);
    }

    private NetworkResponse servePlaylist(String url, String key, boolean cacheEnabled) throws Throwable {
        // A null result counts as a failed fetch and falls back to the stored copy; a non-OK
        // status goes to the player unchanged.
        NetworkResponse upstream = client.fetch(url);
        if (upstream == null) {
            return storedCopy(url, key == null ? url : key, cacheEnabled);
        } else if (upstream.getStatus() != StatusMapper.OK) {
            return passOn(upstream, url);
        }
        M3u8Playlist playlist = new M3u8Playlist(url, upstream.getData(), this, upstream.isGzip(), cacheEnabled);
        // Only a playlist that is not pending gets a stream id, a stored copy and a room.
        if (!playlist.isPending()) {
            openStream(playlist, key == null ? url : key);
        }
        // the rewritten body has its own length and no encoding
        NetworkResponse r = NetworkResponse.create(StatusMapper.OK, M3U8_TYPE, playlist, playlist.bufferLength());
        copyHeaders(upstream, r, true);
        return r;
    }

    /**
     * The stream's stored playlist when the fetch failed, else 502. It holds the origin's lines: they
     * are resolved to this proxy as a fetched playlist's are, then tagged with the stream's id.
     */
    private NetworkResponse storedCopy(String url, String key, boolean cacheEnabled) throws Throwable {
        // Scans ids 0 to 126 for one whose url equals key and whose stored copy opens; the first
        // match wins.
        for (byte id = 0; id < Byte.MAX_VALUE; id++) {
            InputStream stored = key.equals(ids.getUrl(id)) ? store.openRead(id) : null;
            if (stored != null) {
                HttpServerLog.info("stored playlist " + url);
                BaseM3u8InputStream copy = new PlainM3u8InputStream(new M3u8Playlist(url, stored, this, false, cacheEnabled), id);
                return NetworkResponse.create(StatusMapper.OK, M3U8_TYPE, copy, copy.bufferLength());
            }
        }
        return error("fetch failed: " + url);
    }

    /**
     * Gives a media playlist its stream id, cache state, stored copy and P2P room.
     */
    private void openStream(M3u8Playlist playlist, String key) throws Throwable {
        CacheDatabase db = AppHolder.getInstance().getConfig().getCacheDatabase();
        // Without a host database, every stream takes the CacheManager path.
        CacheDatabase.CacheRecord record = db == null ? null : db.getRecord(key);
        // A negative id means no slot is free; the playlist is then served with no source id,
        // stored copy or room.
        byte id = ids.allocateId(key, record == null ? 0 : 1);
        if (id < 0) {
            HttpServerLog.error("no stream id free for " + key);
            return;
        }
        playlist.setSourceId(id);
        SegmentCacheState state;
        if (record != null) {
            // The record is registered here so serveSegment can look it up later by id and key.
            PeerRegistry.getInstance().register(id, key, record);
            state = new DatabaseCacheProgress(playlist, ids.progressFactory, key);
        } else {
            CacheManagerProgress cached = new CacheManagerProgress(cache, playlist, ids.progressFactory);
            // If every segment is already cached, FullCacheProgress is chosen. A null flag array
            // counts as not all cached, while an empty array leaves all true.
            boolean[] flags = cached.refreshCachedFlags();
            boolean all = flags != null;
            for (int i = 0; all && i < flags.length; i++) {
                all = flags[i];
            }
            state = all ? new FullCacheProgress() : cached;
        }
        // The playlist is written to the store under its id, and storedCopy reads it back when a
        // later fetch fails.
        OutputStream os = store.openWrite(id);
        playlist.writeTo(os);
        try {
            // A P2P failure is only logged; the playlist is still served, and its segments still
            // come from the cache or the origin.
            RtcClient.getInstance().joinRoom(id, key, state);
        } catch (RuntimeException e) {
            HttpServerLog.error("no P2P for " + key + ": " + e);
        }
    }

    /**
     * From the segment cache, else the downloaded record's file, else a peer, else upstream (cached
     * on the way).
     */
    private NetworkResponse serveSegment(String url, byte id, boolean cacheEnabled) throws IOException {
        // Each source is tried in turn and the first hit returns; only the origin path fills the
        // cache.
        CacheManager.CacheEntry entry = cache.get(url);
        if (entry != null) {
            // open must come before getInputStream, which is null until then; the length comes
            // from the cache's size index.
            entry.open();
            return deliver(entry.getInputStream(), cache.sizeOf(url), id, "cache " + url);
        }
        // Untagged segments (id -1) and ids with no url skip both the record and the peers.
        String key = id < 0 ? null : ids.getUrl(id);
        if (key != null) {
            CacheDatabase.CacheRecord record = PeerRegistry.getInstance().lookup(id, key);
            File file = record == null ? null : record.getFile(url);
            if (file != null) {
                return deliver(new FileInputStream(file), file.length(), id, "record " + url);
            }
            try {
                MediaFrame frame = RtcClient.getInstance().broadcast(id, url);
                // An unsuccessful frame, like a thrown RuntimeException, falls through to the
                // origin.
                if (frame.isSuccess()) {
                    return deliver(frame.getStream(), frame.getSize(), id, "peer " + url);
                }
            } catch (RuntimeException e) {
                HttpServerLog.error("no P2P for " + url + ": " + e);
            }
        }
        NetworkResponse upstream = client.fetch(url);
        if (upstream == null || (upstream.getStatus() != StatusMapper.OK)) {
            return passOn(upstream, url);
        }
        // The final flag is cleared for gzip bodies; entries later read back through deliver carry
        // no Content-Encoding header.
        InputStream body = new CacheInputStream(upstream.getData(), upstream.getLength(), cache, url, false, true, id,
                cacheEnabled && !upstream.isGzip());
        NetworkResponse r = NetworkResponse.create(StatusMapper.OK, upstream.getMimeType(),
                new ProgressInputStream(body, id), upstream.getLength());
        copyHeaders(upstream, r, false);
        HttpServerLog.info("upstream " + url);
        return r;
    }

    /**
     * Every local source is labelled video/mp2t whatever the segment holds, and its bytes count
     * toward progress just as origin bodies do.
     */
    private static NetworkResponse deliver(InputStream in, long length, byte id, String what) {
        HttpServerLog.info(what);
        return NetworkResponse.create(StatusMapper.OK, "video/mp2t", new ProgressInputStream(in, id), length);
    }

    /**
     * An upstream failure answered as is (its status and body), or 502 when nothing came back.
     */
    private static NetworkResponse passOn(NetworkResponse upstream, String url) {
        if (upstream == null) {
            return error("fetch failed: " + url);
        }
        HttpServerLog.error("upstream " + upstream.getStatus().getCode() + ": " + url);
        // Upstream may send no body, so an empty stream is used and create always gets data.
        InputStream data = upstream.getData() == null ? new ByteArrayInputStream(new byte[0]) : upstream.getData();
        NetworkResponse r = NetworkResponse.create(upstream.getStatus(), upstream.getMimeType(), data, upstream.getLength());
        copyHeaders(upstream, r, false);
        return r;
    }

    /**
     * Every 502 in this class goes through here, so each one is also logged.
     */
    static NetworkResponse error(String msg) {
        HttpServerLog.error(msg);
        return answer(StatusMapper.BAD_GATEWAY, msg);
    }

    private static NetworkResponse answer(StatusCode status, String msg) {
        // The length is the UTF-8 byte count, not the char count: "no url" is 6 bytes.
        byte[] b = msg.getBytes(StandardCharsets.UTF_8);
        return NetworkResponse.create(status, "text/plain", new ByteArrayInputStream(b), b.length);
    }

    private static void copyHeaders(NetworkResponse from, NetworkResponse to, boolean rewritten) {
        for (Map.Entry<String, String> h : from.getHeaders().entrySet()) {
            // Names are compared in lower case because header names are case-insensitive, but the
            // original spelling is what gets copied.
            String name = h.getKey().toLowerCase();
            // When rewritten is true, content-encoding is dropped as well, to match the plain body
            // servePlaylist builds.
            if (!HOP_HEADERS.contains(name) && !(rewritten && name.equals("content-encoding"))) {
                to.addHeader(h.getKey(), h.getValue());
            }
        }
    }
}
