package app.cache.m3u8;

import java.io.InputStream;

/**
 * Playlist stream that leaves all URIs unchanged.
 */
public class PlainM3u8InputStream extends BaseM3u8InputStream {

    public PlainM3u8InputStream(InputStream source, byte streamId) {
        // Not compressed but keyed, so segment URIs get tags and the key URI gets "0".
        super(source, false, true);
        this.streamId = streamId;
    }

    @Override
    protected String resolveUri(String uri, UriLine line) {
        return uri;
    }
}
