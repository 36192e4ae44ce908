package app.cache.m3u8;

import android.net.Uri;

/**
 * Maps remote playlist and segment urls to the local proxy on 127.0.0.1 and serves what it mapped.
 * Segment and key urls end in the "t" parameter, so the stream tag appended to them becomes its value.
 */
public final class UrlLoader {
    private static volatile String address = "http://127.0.0.1:18090";

    static void setPort(int port) {
        address = "http://127.0.0.1:" + port;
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
        return Uri.parse(address + "/seg").buildUpon()
                .appendQueryParameter("c", cacheEnabled ? "1" : "0")
                .appendQueryParameter("u", url)
                .build().toString() + "&t=";
    }
}
