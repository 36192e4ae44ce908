/*
 * Drives one decoder through a play lifecycle and reports every change to its controller. start
 * creates and prepares a new decoder from IDLE or START_ABORT, or resumes the existing one once it
 * is in a playback state. The decoder's callbacks then move mCurrentPlayState through PREPARED,
 * PLAYING, BUFFERING, BUFFERED, COMPLETED or ERROR, and setPlayState passes each change on. Player
 * calls such as seekTo and getDuration reach the decoder only in a playback state and return
 * neutral values otherwise. Fullscreen moves the inner container, with the controller inside it,
 * between this view and the window's decor view.
 */
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.MediaPlayerControl;
import com.dueeeke.videoplayer.ijk.IjkPlayer;
import com.dueeeke.videoplayer.util.PlayerUtils;

/**
 * The player view: it runs a decoder through the play states and hands them to its controller.
 */
public class VideoView<P extends AbstractPlayer> extends FrameLayout
        implements MediaPlayerControl, AbstractPlayer.PlayerEventListener {

    /**
     * These play states are set by setPlayState and passed to the controller. STATE_START_ABORT,
     * like STATE_IDLE, lets start begin a fresh play.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;
    public static final int STATE_START_ABORT = 8;

    /**
     * These player states are sent through setPlayerState when a play starts and whenever
     * fullscreen changes.
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    protected P mMediaPlayer;
    protected BaseVideoController mVideoController;
    /**
     * Holds the controller; it moves to the window's decor view in fullscreen.
     */
    protected final FrameLayout mPlayerContainer;
    protected String mUrl;
    protected int mCurrentPlayState = STATE_IDLE;
    protected boolean mIsFullScreen;
    /**
     * The last known position; before a play starts, the position to start from.
     */
    protected long mCurrentPosition;
    protected ProgressManager mProgressManager;

    public VideoView(@NonNull Context context) {
        super(context);
        mPlayerContainer = new FrameLayout(context);
        // The container fills this view, and the controller is added inside it, so fullscreen can
        // move both at once.
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Subclasses override this to use another decoder. The cast is unchecked, so with this version
     * kept, P must be a type that IjkPlayer fits.
     */
    @SuppressWarnings("unchecked")
    protected P createPlayer() {
        return (P) new IjkPlayer();
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setProgressManager(ProgressManager progressManager) {
        mProgressManager = progressManager;
    }

    public void setVideoController(BaseVideoController controller) {
        // The old controller leaves the container before the new one is added, so at most one is
        // inside it; passing null detaches the old one without adding a new one.
        mPlayerContainer.removeView(mVideoController);
        mVideoController = controller;
        if (controller != null) {
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void start() {
        // IDLE and START_ABORT mean no decoder is prepared, so a full start is needed. In a
        // playback state the existing decoder just resumes. During PREPARING, ERROR or COMPLETED
        // the call does nothing.
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_START_ABORT) {
            startPlay();
        } else if (isInPlaybackState()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    protected void startPlay() {
        // A position set by skipPositionWhenPlay wins over the saved one.
        if (mProgressManager != null && mCurrentPosition == 0) {
            // Example: with 45000 saved and no skip position, mCurrentPosition becomes 45000, and
            // onPrepared seeks there.
            mCurrentPosition = mProgressManager.getSavedProgress(mUrl);
        }
        // A new decoder is created for each play. The listener is set before initPlayer and
        // prepareAsync, so every callback from this decoder reaches this view.
        mMediaPlayer = createPlayer();
        mMediaPlayer.setPlayerEventListener(this);
        mMediaPlayer.initPlayer();
        mMediaPlayer.setDataSource(mUrl);
        mMediaPlayer.prepareAsync();
        setPlayState(STATE_PREPARING);
        // The player state is sent as well, so the controller knows the layout from the first
        // play.
        setPlayerState(isFullScreen() ? PLAYER_FULL_SCREEN : PLAYER_NORMAL);
    }

    /**
     * Starts the next play at this position.
     */
    public void skipPositionWhenPlay(long position) {
        // release sets this back to 0, so a skip position has to be set after any release and
        // before start.
        mCurrentPosition = position;
    }

    @Override
    public void pause() {
        // Only a decoder that is playing is paused, so a second pause does not send STATE_PAUSED
        // again.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        // Unlike start, resume never begins a fresh play: from IDLE or after completion it does
        // nothing.
        if (isInPlaybackState() && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            setPlayState(STATE_PLAYING);
        }
    }

    public void release() {
        // From IDLE there is nothing to release, and the early return also keeps the controller
        // from being told IDLE again.
        if (mCurrentPlayState == STATE_IDLE) return;
        if (mProgressManager != null && isInPlaybackState()) {
            // The position is saved while the decoder can still report it. A release during
            // PREPARING or after an error saves nothing.
            mProgressManager.saveProgress(mUrl, getCurrentPosition());
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The position is reset so the next startPlay reads the saved progress instead of reusing
        // this value.
        mCurrentPosition = 0;
        setPlayState(STATE_IDLE);
    }

    protected boolean isInPlaybackState() {
        // This is true for PREPARED, PLAYING, PAUSED, BUFFERING and BUFFERED when a decoder is
        // present. The player calls below use it to decide whether to reach the decoder.
        return mMediaPlayer != null
                && mCurrentPlayState != STATE_ERROR
                && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING
                && mCurrentPlayState != STATE_START_ABORT
                && mCurrentPlayState != STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition() {
        if (isInPlaybackState()) {
            // The read is also cached in mCurrentPosition. Outside a playback state, 0 comes back
            // and the cached value is left as it was.
            mCurrentPosition = mMediaPlayer.getCurrentPosition();
            return mCurrentPosition;
        }
        return 0;
    }

    @Override
    public void seekTo(long pos) {
        if (isInPlaybackState()) mMediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public void setSpeed(float speed) {
        if (isInPlaybackState()) mMediaPlayer.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        // 1f is reported when no ready decoder is present.
        return isInPlaybackState() ? mMediaPlayer.getSpeed() : 1f;
    }

    @Override
    public long getTcpSpeed() {
        // Only needs a decoder to exist, so the download speed can also be read while preparing.
        return mMediaPlayer != null ? mMediaPlayer.getTcpSpeed() : 0;
    }

    public int getCurrentPlayState() {
        return mCurrentPlayState;
    }

    @Override
    public void startFullScreen() {
        ViewGroup decorView = getDecorView();
        // Does nothing when already in fullscreen, or when no Activity is behind the context.
        if (mIsFullScreen || decorView == null) return;
        mIsFullScreen = true;
        // The container, with the controller inside, moves whole to the decor view;
        // mCurrentPlayState is not changed.
        removeView(mPlayerContainer);
        decorView.addView(mPlayerContainer);
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    @Override
    public void stopFullScreen() {
        ViewGroup decorView = getDecorView();
        if (!mIsFullScreen || decorView == null) return;
        mIsFullScreen = false;
        decorView.removeView(mPlayerContainer);
        addView(mPlayerContainer);
        setPlayerState(PLAYER_NORMAL);
    }

    @Override
    public boolean isFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Returns null when the context leads to no Activity, which makes both fullscreen calls return
     * early.
     */
    private ViewGroup getDecorView() {
        Activity activity = PlayerUtils.scanForActivity(getContext());
        return activity == null ? null : (ViewGroup) activity.getWindow().getDecorView();
    }

    public boolean onBackPressed() {
        // Returns false without a controller, so the caller handles back itself.
        return mVideoController != null && mVideoController.onBackPressed();
    }

    @Override
    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        // setPlayState runs first, so seekTo passes the playback check. The skip or saved position
        // is applied here, and 0 starts from the beginning without a seek.
        if (mCurrentPosition > 0) seekTo(mCurrentPosition);
    }

    @Override
    public void onInfo(int what, int extra) {
        // Codes other than these three leave the state as it is.
        switch (what) {
            case AbstractPlayer.MEDIA_INFO_BUFFERING_START:
                setPlayState(STATE_BUFFERING);
                break;
            case AbstractPlayer.MEDIA_INFO_BUFFERING_END:
                setPlayState(STATE_BUFFERED);
                break;
            case AbstractPlayer.MEDIA_INFO_RENDERING_START:
                setPlayState(STATE_PLAYING);
                break;
        }
    }

    @Override
    public void onCompletion() {
        mCurrentPosition = 0;
        // Saving 0 makes the next play of this url start from the beginning.
        if (mProgressManager != null) mProgressManager.saveProgress(mUrl, 0);
        setPlayState(STATE_PLAYBACK_COMPLETED);
    }

    @Override
    public void onError() {
        // The decoder stays in place after an error; release does not return early from ERROR, so
        // it still discards the decoder.
        setPlayState(STATE_ERROR);
    }

    protected void setPlayState(int playState) {
        // The field is updated before the controller hears, so a controller reading
        // getCurrentPlayState during the call sees the new state.
        mCurrentPlayState = playState;
        if (mVideoController != null) mVideoController.setPlayState(playState);
    }

    protected void setPlayerState(int playerState) {
        // The player state is not stored here; isFullScreen answers from mIsFullScreen.
        if (mVideoController != null) mVideoController.setPlayerState(playerState);
    }
}
