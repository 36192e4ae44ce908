/*
 * Reports a segment as cached when the shared CacheManager holds its url, plugging that check into
 * AbstractCacheProgress together with the playlist's source and progress provider.
 */
package app.cache.m3u8;

import app.sdk.core.cache.CacheManager;

final class CacheManagerProgress extends AbstractCacheProgress
{
    private final CacheManager cache;
    CacheManagerProgress(CacheManager cache, SegmentCacheState.CacheSource source, SegmentProgress.ProgressProvider progress)
    {
        super(source,progress);
        this.cache = cache;
    }

    @Override
    protected boolean isCached(String url)
    {
        return cache.contains(url);
    }




    @Override
    public int getVersion()
    {
        return 0;
    }
}
