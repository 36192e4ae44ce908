/*
 * Builds one OkHttpClient on first call, with a 10-second connect timeout and a 20-second read
 * timeout. All callers get the same client and so share its connection pool. The volatile field
 * with double-checked locking keeps concurrent first calls to one build.
 */
package app.stream.p2p.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The shared OkHttp client for upstream requests.
 */
public final class HttpClientFactory {
    private static volatile OkHttpClient client;

    public static OkHttpClient getDefaultClient() {
        if (client == null) {
            synchronized (HttpClientFactory.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return client;
    }
}
