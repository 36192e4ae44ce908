/*
 * Bundles what the local server sends back for one request. create fixes the status, MIME type,
 * body stream and length. The gzip flag and the headers can be filled in afterwards, before the
 * response is written.
 */
package app.stream.p2p.server.http.response;

import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

/**
 * A response of the local server: status, type, body and its length (-1 unknown), headers (names
 * case-insensitive), and
 * whether the body is already gzip-encoded (passed through as is).
 */
public final class NetworkResponse {
    private final StatusCode status;
    private final String mimeType;
    private final InputStream data;
    private final long length;
    /**
     * CASE_INSENSITIVE_ORDER merges names that differ only in case: adding Content-Type and then
     * content-type keeps the first spelling with the second value.
     */
    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private boolean gzip;

    private NetworkResponse(StatusCode status, String mimeType, InputStream data, long length) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
        this.length = length;
    }

    public static NetworkResponse create(StatusCode status, String mimeType, InputStream data, long length) {
        return new NetworkResponse(status, mimeType, data, length);
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public StatusCode getStatus() {
        return status;
    }

    public String getMimeType() {
        return mimeType;
    }

    public InputStream getData() {
        return data;
    }

    public long getLength() {
        return length;
    }

    public boolean isGzip() {
        return gzip;
    }

    public Map<String, String> getHeaders() {
        // Returns the live map, so a caller's changes show in the response.
        return headers;
    }
}
