/*
 * Adapts an IjkMediaPlayer to the AbstractPlayer calls. initPlayer creates the player and
 * registers this object for its prepared, completion, info and error callbacks, and every other
 * call goes straight to it. The callbacks are passed on to the PlayerEventListener set by the
 * owner, so that listener has to be set before preparation starts. On release the callbacks are
 * removed and the player is handed to one recycler shared by all instances.
 */
package com.dueeeke.videoplayer.ijk;

import com.dueeeke.videoplayer.player.AbstractPlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The player's decoder: ijkplayer. Released players go to the recycler, off the calling thread.
 */
public class IjkPlayer extends AbstractPlayer implements IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener {

    /**
     * It is static, so every IjkPlayer hands its released players to the same recycler.
     */
    private static final IjkPlayerRecycler sRecycler = new IjkPlayerRecycler();

    protected IjkMediaPlayer mMediaPlayer;

    @Override
    public void initPlayer() {
        // A new native player is created on each initPlayer call. Every other method uses this
        // field, so initPlayer must come first.
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnInfoListener(this);
        mMediaPlayer.setOnErrorListener(this);
    }

    @Override
    public void setDataSource(String path) {
        mMediaPlayer.setDataSource(path);
    }

    @Override
    public void prepareAsync() {
        mMediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mMediaPlayer.start();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(long time) {
        mMediaPlayer.seekTo(time);
    }

    @Override
    public void release() {
        // The callbacks are cleared before the hand-off, so the released player can no longer
        // reach this object or its event listener.
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnErrorListener(null);
        sRecycler.recycle(mMediaPlayer);
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer.isPlaying();
    }

    @Override
    public long getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    @Override
    public void setSpeed(float speed) {
        mMediaPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        // Passes 1f, normal speed, as the default value for this read.
        return mMediaPlayer.getSpeed(1f);
    }

    @Override
    public long getTcpSpeed() {
        return mMediaPlayer.getTcpSpeed();
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Forwarded without the player argument; mPlayerEventListener must already be set at this
        // point, as VideoView does before initPlayer.
        mPlayerEventListener.onPrepared();
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        mPlayerEventListener.onCompletion();
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        mPlayerEventListener.onInfo(what, extra);
        // Returning true reports the info as handled; which codes matter is decided by the
        // listener.
        return true;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Forwarded with no codes; returning true reports the error as handled, and VideoView
        // moves to STATE_ERROR from it.
        mPlayerEventListener.onError();
        return true;
    }
}
