/*
 * Forwards info and error messages to Logger under the "HttpServerLog" tag.
 */
package app.cache.m3u8;

import app.util.Logger;

final class HttpServerLog {

    public static void info(String msg) {
        Logger.info("HttpServerLog", msg);
    }

    public static void error(String msg) {
        Logger.error("HttpServerLog", msg);
    }
}
