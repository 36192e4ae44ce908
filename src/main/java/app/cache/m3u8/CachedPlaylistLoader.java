package app.cache.m3u8;

import app.stream.p2p.cache.CacheManager;

final class CachedPlaylistLoader extends AbstractCacheProgress
{
    private final CacheManager filter;
    CachedPlaylistLoader(CacheManager filter, PlaylistCache.CacheSource streamId, SegmentProgress.ProgressProvider progress)
    {
        super(streamId,progress);
        this.filter = filter;
    }

    @Override
    protected boolean checkM3u8(String url)
    {
        return filter.isM3u8(url);
    }




    @Override
    public int getVersion()
    {
        return 0;
    }
}
