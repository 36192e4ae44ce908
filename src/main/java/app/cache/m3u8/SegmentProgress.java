/*
 * Tracks one stream's playback position against its duration and the segment range last stored by
 * setRange. setPosition sets switchPending when the segment for the new position no longer equals
 * the range start, and setRange clears it. A duration of -1 marks a live or unknown stream.
 */
package app.cache.m3u8;

import app.util.Logger;

/**
 * 缓存进度
 *
 */
public class SegmentProgress
{
    private final int duration;
    private int position;
    private int rangeStart = -1;
    private int rangeEnd = -1;
    private boolean switchPending;

    SegmentProgress(int duration)
    {
        this.duration = duration;
    }

    SegmentProgress( SegmentProgress old,int duration)
    {
        this.duration = duration;
        rangeStart = old.rangeStart;
        rangeEnd = old.rangeEnd;
    }


    static SegmentProgress unknown()
    {
        return new SegmentProgress(-1);
    }


    public static interface ProgressProvider
    {
        SegmentProgress get(byte streamId);
    }

    synchronized int segmentFor(int segmentCount)
    {
        // Splits the duration evenly: duration 100 over 4 segments gives 25 each, so position 60
        // maps to 2 and position 120 is clamped to 3.
        float take = duration / ((float) segmentCount);
        int segment = (int) (position / (take));
        return Math.min(segment, segmentCount - 1);
    }

    public int getPosition()
    {
        return position;
    }

    public int getDuration()
    {
        return duration;
    }

    synchronized boolean isSwitchPending()
    {
        return switchPending;
    }


    boolean isLive()
    {
        return duration == -1;
    }

    synchronized void setRange(int segmentStart, int segmentEnd)
    {
        this.rangeStart = segmentStart;
        this.rangeEnd = segmentEnd;
        this.switchPending = false;
    }


    public synchronized void setPosition(int currentPos)
    {
        if (position != currentPos)
        {

            Logger.debug(null, "currentPos:" + currentPos);
            position = currentPos;
            // Only checked once setRange has stored both ends; rangeEnd is passed as the segment
            // count and the result is compared with rangeStart.
            if (rangeStart != -1 && rangeEnd != -1)
            {
                if (segmentFor(rangeEnd) != rangeStart)
                {
                    switchPending = true;
                }
            }
        }

    }
}
