/*
 * Lists the passed-on statuses with their codes and reason phrases; fromCode turns a numeric code
 * back into its constant.
 */
package app.stream.p2p.server.http.response;

/**
 * The HTTP statuses the local server passes on.
 */
public enum StatusMapper implements StatusCode {
    OK(200, "OK"),
    PARTIAL_CONTENT(206, "Partial Content"),
    MOVED_PERMANENTLY(301, "Moved Permanently"),
    FOUND(302, "Found"),
    NOT_MODIFIED(304, "Not Modified"),
    BAD_REQUEST(400, "Bad Request"),
    UNAUTHORIZED(401, "Unauthorized"),
    FORBIDDEN(403, "Forbidden"),
    NOT_FOUND(404, "Not Found"),
    RANGE_NOT_SATISFIABLE(416, "Requested Range Not Satisfiable"),
    INTERNAL_ERROR(500, "Internal Server Error"),
    BAD_GATEWAY(502, "Bad Gateway"),
    SERVICE_UNAVAILABLE(503, "Service Unavailable"),
    GATEWAY_TIMEOUT(504, "Gateway Timeout");

    private final int code;
    private final String description;

    StatusMapper(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getDescription() {
        return description;
    }

    /**
     * null for a code not listed.
     */
    public static StatusMapper fromCode(int code) {
        // Linear scan over a fresh values() array. The codes are distinct, so the first match is
        // the only one, and an unlisted code such as 418 returns null for the caller to handle.
        for (StatusMapper s : values()) {
            if (s.code == code) {
                return s;
            }
        }
        return null;
    }
}
