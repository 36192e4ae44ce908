// Stand-in for ijkplayer's native IjkMediaPlayer: decodes nothing; walks prepare -> prepared -> playing on the main looper, keeps a clock position, seeks with a short buffering, completes at its duration.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class IjkMediaPlayer implements IMediaPlayer {

    /** Length every source is taken to have, ms. */
    public static final long DURATION = 10 * 60 * 1000;
    /** Time prepareAsync takes, ms. */
    public static final long PREPARE_TIME = 500;
    /** Time a seek while playing buffers, ms. */
    public static final long SEEK_BUFFER_TIME = 300;
    /** Download speed reported, bytes per second. */
    public static final long TCP_SPEED = 512 * 1024;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mPath;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRendered;
    private volatile boolean mReleased;
    private long mBasePosition;
    private long mBaseTime;
    private float mSpeed = 1f;
    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private final Runnable mComplete = () -> {
        mBasePosition = DURATION;
        mPlaying = false;
        if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(this);
    };

    public void setDataSource(String path) {
        mPath = path;
    }

    public void prepareAsync() {
        mHandler.postDelayed(() -> {
            if (mPath == null || mPath.isEmpty()) {
                if (mOnErrorListener != null) mOnErrorListener.onError(this, 1, 0);
                return;
            }
            mPrepared = true;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(this);
            // start-on-prepared
            start();
        }, PREPARE_TIME);
    }

    public void start() {
        if (!mPrepared || mPlaying || mReleased) return;
        mBaseTime = SystemClock.uptimeMillis();
        mPlaying = true;
        scheduleCompletion();
        if (!mRendered) {
            mRendered = true;
            mHandler.post(() -> info(MEDIA_INFO_VIDEO_RENDERING_START));
        }
    }

    public void pause() {
        if (!mPlaying) return;
        mBasePosition = getCurrentPosition();
        mPlaying = false;
        mHandler.removeCallbacks(mComplete);
    }

    /**
     * No seek-complete callback exists here, unlike ijkplayer. Buffering info is sent only while
     * playing.
     */
    public void seekTo(long msec) {
        if (!mPrepared) return;
        mBasePosition = Math.max(0, Math.min(msec, DURATION));
        mBaseTime = SystemClock.uptimeMillis();
        if (mPlaying) {
            scheduleCompletion();
            info(MEDIA_INFO_BUFFERING_START);
            mHandler.postDelayed(() -> info(MEDIA_INFO_BUFFERING_END), SEEK_BUFFER_TIME);
        }
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public long getCurrentPosition() {
        if (!mPlaying) return mBasePosition;
        long played = (long) ((SystemClock.uptimeMillis() - mBaseTime) * mSpeed);
        return Math.min(DURATION, mBasePosition + played);
    }

    public long getDuration() {
        return mPrepared ? DURATION : 0;
    }

    public void setSpeed(float speed) {
        mBasePosition = getCurrentPosition();
        mBaseTime = SystemClock.uptimeMillis();
        mSpeed = speed;
        if (mPlaying) scheduleCompletion();
    }

    /**
     * The argument is ignored here, while ijkplayer returns it when no rate is set. This stub
     * always returns the stored speed, which starts at 1.
     */
    public float getSpeed(float defaultSpeed) {
        return mSpeed;
    }

    public long getTcpSpeed() {
        return mReleased ? 0 : TCP_SPEED;
    }

    public void release() {
        mReleased = true;
        mPlaying = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    private void scheduleCompletion() {
        mHandler.removeCallbacks(mComplete);
        mHandler.postDelayed(mComplete, (long) ((DURATION - mBasePosition) / mSpeed));
    }

    private void info(int what) {
        if (mOnInfoListener != null) mOnInfoListener.onInfo(this, what, 0);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }
}
