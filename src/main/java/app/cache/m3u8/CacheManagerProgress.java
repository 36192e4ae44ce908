package app.cache.m3u8;

import app.sdk.core.cache.CacheManager;

final class CacheManagerProgress extends AbstractCacheProgress
{
    private final CacheManager filter;
    CacheManagerProgress(CacheManager filter, SegmentCacheState.CacheSource streamId, SegmentProgress.ProgressProvider progress)
    {
        super(streamId,progress);
        this.filter = filter;
    }

    @Override
    protected boolean isCached(String url)
    {
        return filter.contains(url);
    }




    @Override
    public int getVersion()
    {
        return 0;
    }
}
