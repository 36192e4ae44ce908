/*
 * Reads a playlist stream through the base class and rewrites each URI line as it is resolved.
 * Relative values are made absolute against the origin or directory of the playlist's own url.
 * Nested playlists then go to the fetcher's rewritePlaylistUrl with this url as parent, and
 * everything else goes to UrlLoader.rewriteSegmentUrl. The same object is a cache source, offering
 * a lazily built list of the resolved segment URLs and the current stream id.
 */
package app.cache.m3u8;

import java.io.InputStream;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

final class M3u8Playlist extends BaseM3u8InputStream implements SegmentCacheState.CacheSource
{

    private final String url;
    /**
     * Both derived strings are filled on first use; volatile lets the double-checked locking in
     * getOrigin and getDirectory publish them to other threads.
     */
    private volatile String originUrl;
    private volatile String directoryUrl;
    /**
     * Starts true and is cleared once parsing reports a non-playlist segment.
     */
    private boolean pending = true;

    private final UrlLoader fetcher;
    private final boolean cacheEnabled;

    public M3u8Playlist(String url, InputStream inputStream, UrlLoader fetcher,
                        boolean gzip,boolean cacheEnabled)
    {
        super(inputStream, gzip, true);
        this.url = url;
        this.fetcher = fetcher;
        this.cacheEnabled = cacheEnabled;
    }


    @Override
    protected String resolveUri(String value, UriLine line)
    {
        // Values starting with '/' join the origin (scheme, host and port, no trailing slash), and
        // other relative values join the directory, which ends in '/'. For a playlist at path
        // /a/b/list, 'seg.ts' becomes the origin plus /a/b/seg.ts, and '/seg.ts' becomes the
        // origin plus /seg.ts.
        String fullUrl;
        if (!value.startsWith("http://") && !value.startsWith("https://"))
        {
            if (value.startsWith("/"))
            {
                fullUrl = getOrigin() + value;
            }
            else
            {
                fullUrl = getDirectory() + value;
            }
        }
        else
        {
            fullUrl = value;
        }
        // The absolute, unrewritten URL is kept on the line, and the segment list later returns
        // it.
        line.fullUrl = fullUrl;
        if (line.checkM3u8(fullUrl))
        {
            return fetcher.rewritePlaylistUrl(fullUrl, true, url, null,cacheEnabled);
        }
        else
        {
            return UrlLoader.rewriteSegmentUrl(fullUrl,cacheEnabled);
        }

    }

    private String getOrigin()
    {
        if (originUrl == null)
        {
            synchronized (originLock)
            {
                if (originUrl == null)
                {
                    if (url.startsWith("http://"))
                    {
                        // Searching from index 7 skips the scheme, so the slash found is the first
                        // one of the path and the cut stops just before it.
                        originUrl = url.substring(0, url.substring(7).indexOf('/')
                                + 7);
                    }
                    else if (url.startsWith("https://"))
                    {
                        originUrl = url.substring(0, url.substring(8).indexOf('/')
                                + 8);
                    }
                    else
                    {
                        originUrl = "";
                    }
                }
            }

        }
        return originUrl;
    }

    private String getDirectory()
    {
        if (directoryUrl == null)
        {
            synchronized (directoryLock)
            {
                if (directoryUrl == null)
                {
                    // Keeps everything through the last slash; a url with no slash gives an empty
                    // string.
                    directoryUrl = url.substring(0, url.lastIndexOf("/") + 1);
                }
            }

        }
        return directoryUrl;
    }

    @Override
    public void onNonPlaylistSegment()
    {
        if (pending)
        {
            pending = false;
        }
    }

    final boolean isPending()
    {
        //read first set onNonPlaylistSegment,then know the real content
        parseLines();
        return pending;
    }

    void setSourceId(byte streamId)
    {
        // Only a real change of id discards buffer; repeating the same id keeps it.
        if (this.streamId != streamId)
        {
            this.streamId = streamId;
            buffer = null;
        }
    }


    private final List<String> segments = new AbstractList<String>()
    {
        private List<Integer> segmentIndices;

        private void buildIndices()
        {
            if (segmentIndices == null)
            {
                // The list is filled locally and assigned only when complete; once it is set,
                // later calls skip the lock.
                synchronized (M3u8Playlist.this)
                {
                    if (segmentIndices == null)
                    {
                        int index = 0;
                        List<Line> lines = parseLines();
                        List<Integer> newIndices = new ArrayList<Integer>(lines.size() / 2);
                        for (Line line : parseLines())
                        {
                            if (line instanceof SegmentLine)
                            {
                                // Stores the line's position in the parsed list, so get can map
                                // the n-th segment back to its line.
                                newIndices.add(index);
                            }
                            index++;
                        }
                        segmentIndices = newIndices;
                    }
                }
            }
        }

        @Override
        public String get(int index)
        {
            buildIndices();
            return ((SegmentLine) lines.get(segmentIndices.get(index))).getFullUrl();
        }

        @Override
        public int size()
        {
            buildIndices();
            return segmentIndices.size();
        }
    };

    @Override
    public List<String> getSegmentUrls()
    {
        return segments;
    }

    @Override
    public byte getStreamId()
    {
        return streamId;
    }

    private final Object originLock = new Object();
    private final Object directoryLock = new Object();
}
