/*
 * Bridges NanoHTTPD and UrlLoader. Each request's path and query parameters go to UrlLoader.serve,
 * and the NetworkResponse that comes back is turned into a NanoHTTPD response carrying its status,
 * body, length and headers.
 */
package app.cache.m3u8;

import app.stream.p2p.server.http.response.NetworkResponse;

import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * The local HTTP engine on 127.0.0.1: hands each request to UrlLoader and writes its NetworkResponse.
 */
final class ProxyServer extends NanoHTTPD {
    private final UrlLoader loader;

    ProxyServer(int port, UrlLoader loader) {
        super("127.0.0.1", port);
        this.loader = loader;
    }

    @Override
    public Response serve(IHTTPSession session) {
        NetworkResponse r;
        try {
            r = loader.serve(session.getUri(), session.getParms());
        } catch (Throwable e) {
            // Any failure, including a malformed tag number, becomes a 502 text reply, so every
            // request still gets an answer.
            HttpServerLog.error(session.getUri() + ": " + e);
            r = UrlLoader.error(e.toString());
        }
        int code = r.getStatus().getCode();
        String description = code + " " + r.getStatus().getDescription();
        // NanoHTTPD writes the status line from getDescription, so the description carries the
        // code too, as in "404 Not Found"; the wrapper lets any code through, not only those
        // NanoHTTPD's own Status lists.
        Response.IStatus status = new Response.IStatus() {
            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public int getRequestStatus() {
                return code;
            }
        };
        // A negative length means the size is unknown, so the body is streamed chunked; otherwise
        // the known length is sent.
        Response response = r.getLength() < 0
                ? newChunkedResponse(status, r.getMimeType(), r.getData())
                : newFixedLengthResponse(status, r.getMimeType(), r.getData(), r.getLength());
        for (Map.Entry<String, String> h : r.getHeaders().entrySet()) {
            response.addHeader(h.getKey(), h.getValue());
        }
        return response;
    }

    /**
     * Bodies go out as they are: a gzip body from upstream is already encoded.
     */
    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }
}
