/*
 * Lets the local server answer with any status type; an implementation overrides getCode or gets
 * 502.
 */
package app.stream.p2p.server.http.response;

/**
 * An HTTP status the local server answers with.
 */
public interface StatusCode {
    String getDescription();

    /**
     * A status the server cannot map is answered as a bad gateway.
     */
    default int getCode() {
        return 502;
    }
}
