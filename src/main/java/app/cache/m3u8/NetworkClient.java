/*
 * Runs a blocking GET with OkHttp, using either a supplied client or the shared default. It
 * converts the result into the app's NetworkResponse, carrying status, content type, body stream,
 * length, gzip flag and headers.
 */
package app.cache.m3u8;

import androidx.annotation.Nullable;

import app.stream.p2p.server.http.response.NetworkResponse;
import app.stream.p2p.server.http.response.StatusCode;
import app.stream.p2p.server.http.response.StatusMapper;
import app.stream.p2p.util.HttpClientFactory;
import app.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetworkClient
{
    private final OkHttpClient client;

    public NetworkClient(@Nullable OkHttpClient client)
    {
        if (client == null)
        {
            this.client = createDefaultClient();
        }
        else
        {
            this.client = client;
        }
    }

    private OkHttpClient createDefaultClient()
    {
        return HttpClientFactory.getDefaultClient();
    }

    private NetworkResponse toResponse(Response response, String url)
    {
        StatusCode status;
        int code = response.code();
        // Failure codes are only logged; the response is still converted and returned.
        if (!response.isSuccessful())
        {
            Logger.error(null, "request " + url + " fail,code:" + code);
        }
        // Codes the mapper does not know get a placeholder status whose description is 'unknown'.
        if ((status = StatusMapper.fromCode(code)) == null)
        {
            status = new StatusCode()
            {
                @Override
                public String getDescription()
                {
                    return "unknown";
                }
            };
        }
        String contentType = response.header("content-type");
        ResponseBody body = response.body();
        InputStream stream = body == null ? null : body.byteStream();
        long pureLength = -1;
        // A missing or unparsable content-length leaves the length at -1.
        try
        {
            String length = response.header("content-length");
            pureLength = Long.parseLong(Objects.requireNonNull(length));

        }
        catch (Throwable ignored)
        {
        }
        boolean gzip = false;
        // Gzip is only checked when no positive length is known; a gzipped body is then reported
        // with length -1 and the gzip flag set.
        if (pureLength <= 0)
        {
            gzip = "gzip".equalsIgnoreCase(response.header(
                    "content-encoding"));
        }
        NetworkResponse result = NetworkResponse.create(
                status, contentType, stream, gzip ? -1 : pureLength
        );
        result.setGzip(gzip);
        Headers headers = response.headers();
        for (String key : headers.names())
        {
            // Headers.get returns the last value for a name, so a repeated header keeps only that
            // one.
            result.addHeader(key, headers.get(key));
        }
        return result;
    }

    /**
     * send request to the url
     */
    public NetworkResponse fetch(String url)
    {
        // Returns null when the call throws IOException, so callers must check for null.
        try
        {

            return toResponse(
                    client.newCall(
                            new Request.Builder().url(url).build()
                    ).execute(), url
            );
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
