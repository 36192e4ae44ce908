/*
 * Closes a DataStream's input by obtaining it through getInputStream and closing it when one is
 * returned.
 */
package app.rtc;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream工具类
 */
public final class StreamUtils {

    public static void closeStream(DataChannelServer.DataStream ds) throws IOException {
        InputStream stream = ds.getInputStream();
        if (stream != null) {
            stream.close();
        }
    }
}
