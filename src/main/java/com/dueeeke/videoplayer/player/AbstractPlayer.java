/*
 * Defines the base for the decoders that VideoView drives. The abstract methods cover setup,
 * preparation, playback, seeking, release and speed, and a PlayerEventListener set by the owner
 * receives the prepared, completion, info and error events. VideoView calls them in this order:
 * setPlayerEventListener, initPlayer, setDataSource, prepareAsync, and later release.
 */
package com.dueeeke.videoplayer.player;

/**
 * A decoder under the player; it reports to a {@link PlayerEventListener}.
 */
public abstract class AbstractPlayer {

    /**
     * These are the info codes passed to onInfo. VideoView maps buffering start and end to its
     * buffering states, and rendering start to STATE_PLAYING.
     */
    public static final int MEDIA_INFO_RENDERING_START = 3;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;

    protected PlayerEventListener mPlayerEventListener;

    public abstract void initPlayer();

    public abstract void setDataSource(String path);

    public abstract void prepareAsync();

    public abstract void start();

    public abstract void pause();

    public abstract void seekTo(long time);

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract void setSpeed(float speed);

    public abstract float getSpeed();

    /**
     * Download speed in bytes per second.
     */
    public abstract long getTcpSpeed();

    public void setPlayerEventListener(PlayerEventListener playerEventListener) {
        mPlayerEventListener = playerEventListener;
    }

    public interface PlayerEventListener {

        void onError();

        void onCompletion();

        void onInfo(int what, int extra);

        void onPrepared();
    }
}
