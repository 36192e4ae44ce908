/*
 * Sits between a player and its on-screen control components. The player hands itself over through
 * setMediaPlayer, then reports through setPlayState and setPlayerState. Each report reaches every
 * component in the order added, then the subclass hook. show and hide flip mShowing and arm a
 * four-second auto-hide, a self-posting runnable refreshes progress every second in moving states,
 * and an orientation listener, enabled only while attached, turns rotation into fullscreen
 * changes.
 */
package com.dueeeke.videoplayer.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The controller's base: it holds the control components and passes them the player's states, the
 * progress, the lock and the show/hide of the controls, and follows the device orientation.
 * Play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed,
 * 6 buffering, 7 buffered, 8 start abort. Player states: 10 normal, 11 fullscreen, 12 tiny.
 */
public abstract class BaseVideoController extends FrameLayout implements IVideoController {

    /**
     * Null until setMediaPlayer or setControlWrapper runs; it must be set before progress updates
     * or fullscreen calls.
     */
    protected ControlWrapper mControlWrapper;
    /**
     * Found from the context during construction; when null, fullscreen calls return false and
     * rotation is ignored.
     */
    @Nullable
    protected Activity mActivity;
    private boolean mShowing;
    /**
     * While true, components hear no show or hide and rotation is ignored; the idle and completed
     * states clear it.
     */
    private boolean mIsLocked;
    private int mCurrentPlayState;
    /** The controls hide themselves after this long, ms. */
    private static final int DEFAULT_TIMEOUT = 4000;
    /**
     * Both are set on attach on API 28 and up only; below that they stay false and 0.
     */
    private boolean mHasCutout;
    private int mCutoutHeight;
    private final List<IControlComponent> mControlComponents = new ArrayList<>();
    private OrientationEventListener mOrientationListener;
    private final Animation mShowAnim = new AlphaAnimation(0f, 1f);
    private final Animation mHideAnim = new AlphaAnimation(1f, 0f);
    /**
     * One instance, so removeCallbacks can cancel the auto-hide that postDelayed queued.
     */
    private final Runnable mFadeOut = this::hide;
    /**
     * Runs once at once from setPlayState, then re-posts itself every 1000 ms as long as the
     * stored state is a progress state.
     */
    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isProgressState(mCurrentPlayState)) postDelayed(this, 1000);
        }
    };

    public BaseVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in the constructor, so subclass overrides of getLayoutId and initView run before
        // the subclass's own field initializers.
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        // A layout id of 0 inflates nothing; otherwise the inflated views become direct children.
        if (getLayoutId() != 0) {
            LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        }
        mShowAnim.setDuration(300);
        mHideAnim.setDuration(300);
        mActivity = PlayerUtils.scanForActivity(getContext());
        mOrientationListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int orientation) {
                followOrientation(orientation);
            }
        };
    }

    /**
     * Called by the player when it takes this controller.
     */
    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        // Builds a new wrapper on each call, so every component is attached afresh.
        setControlWrapper(new ControlWrapper(mediaPlayer, this));
    }

    public ControlWrapper getControlWrapper() {
        return mControlWrapper;
    }

    /**
     * Replaces the wrapper; every component is attached to the new one.
     */
    public void setControlWrapper(ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        for (IControlComponent component : mControlComponents) {
            component.attach(controlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            if (component == null) continue;
            mControlComponents.add(component);
            // Without a wrapper yet, setControlWrapper attaches the component later.
            if (mControlWrapper != null) component.attach(mControlWrapper);
            View view = component.getView();
            // Index 0 places the view beneath every existing child, so each later component is
            // drawn under the earlier ones and under the inflated layout.
            if (view != null) addView(view, 0);
        }
    }

    /**
     * Whether the controls follow the device orientation into and out of fullscreen.
     */
    public boolean listenerOrientationChange() {
        return true;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void show() {
        // Calling show while shown returns here, so the four-second timer is not restarted.
        if (mShowing) return;
        startFadeOut();
        handleVisibilityChanged(true, mShowAnim);
        mShowing = true;
    }

    @Override
    public void hide() {
        if (!mShowing) return;
        removeCallbacks(mFadeOut);
        handleVisibilityChanged(false, mHideAnim);
        mShowing = false;
    }

    private void startFadeOut() {
        // Removing first keeps a single pending timer: show at 0 ms hides at 4000 ms.
        removeCallbacks(mFadeOut);
        postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    @Override
    public boolean isLocked() {
        return mIsLocked;
    }

    @Override
    public void setLocked(boolean locked) {
        // Every component and the hook are told even when the value does not change.
        mIsLocked = locked;
        for (IControlComponent component : mControlComponents) {
            component.onLockStateChanged(locked);
        }
        onLockStateChanged(locked);
    }

    private void handleVisibilityChanged(boolean isVisible, Animation anim) {
        // While locked the components stay as they are; only the controller itself is told.
        if (!mIsLocked) {
            for (IControlComponent component : mControlComponents) {
                // Only components whose isLookVisibility is true hear it, and the last argument is
                // always false here.
                if (component.isLookVisibility()) component.onVisibilityChanged(isVisible, anim, false);
            }
        }
        onVisibilityChanged(isVisible, anim);
    }

    /**
     * Called by the player on each play state.
     */
    public void setPlayState(int playState) {
        // Stored before notifying, so the progress runnable and isInPlaybackState see the new
        // state.
        mCurrentPlayState = playState;
        for (IControlComponent component : mControlComponents) {
            component.onPlayStateChanged(playState);
        }
        onPlayStateChanged(playState);
        // Removing the queued run before posting keeps a single progress chain; post, not
        // postDelayed, gives one update at once.
        removeCallbacks(mShowProgress);
        if (isProgressState(playState)) post(mShowProgress);
    }

    /**
     * Called by the player on each player state.
     */
    public void setPlayerState(int playerState) {
        for (IControlComponent component : mControlComponents) {
            component.onPlayerStateChanged(playerState);
        }
        onPlayerStateChanged(playerState);
    }

    /**
     * States 1, 3, 6 and 7; a pause (4) ends the chain, so the shown progress stays where it was.
     */
    private static boolean isProgressState(int playState) {
        return playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_PLAYING
                || playState == VideoView.STATE_BUFFERING || playState == VideoView.STATE_BUFFERED;
    }

    private void updateProgress() {
        // Positions and durations come as long and are cast to int; setProgress takes the duration
        // first.
        int position = (int) mControlWrapper.getCurrentPosition();
        int duration = (int) mControlWrapper.getDuration();
        for (IControlComponent component : mControlComponents) {
            component.setProgress(duration, position);
        }
        if (mCurrentPlayState == VideoView.STATE_PREPARING || mCurrentPlayState == VideoView.STATE_BUFFERING) {
            setDownloadSpeed((int) mControlWrapper.getTcpSpeed());
        }
    }

    protected void onPlayStateChanged(int playState) {
        // Idle and completed clear the lock directly, not through setLocked, so no lock callback
        // fires. Clearing it before hide lets components hear the hide. An error hides but keeps
        // the lock.
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mIsLocked = false;
                hide();
                break;
            case VideoView.STATE_ERROR:
                hide();
                break;
        }
    }

    /**
     * Empty hooks for subclasses, called after every component has been told.
     */
    protected void onPlayerStateChanged(int playerState) {
    }

    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    protected void onLockStateChanged(boolean isLocked) {
    }

    /**
     * The player's download speed, in bytes per second, while preparing or buffering.
     */
    public void setDownloadSpeed(int speed) {
    }

    /**
     * States 2, 3, 4, 6 and 7.
     */
    protected boolean isInPlaybackState() {
        // False whenever no wrapper is set, whatever the stored state.
        return mControlWrapper != null
                && mCurrentPlayState != VideoView.STATE_ERROR
                && mCurrentPlayState != VideoView.STATE_IDLE
                && mCurrentPlayState != VideoView.STATE_PREPARING
                && mCurrentPlayState != VideoView.STATE_PLAYBACK_COMPLETED
                && mCurrentPlayState != VideoView.STATE_START_ABORT;
    }

    /**
     * Shows the controls while nothing plays, so the user can act.
     */
    protected void showInNotPlaybackState() {
        show();
    }

    public boolean onBackPressed() {
        return false;
    }

    protected boolean startFullScreen(int orientation) {
        // Returns false and changes nothing when there is no activity or it is finishing; the
        // orientation is requested before the wrapper switches mode.
        if (mActivity == null || mActivity.isFinishing()) return false;
        mActivity.setRequestedOrientation(orientation);
        mControlWrapper.startFullScreen();
        return true;
    }

    protected boolean stopFullScreen() {
        if (mActivity == null || mActivity.isFinishing()) return false;
        // Always returns to portrait, whichever landscape was in use.
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mControlWrapper.stopFullScreen();
        return true;
    }

    private void followOrientation(int orientation) {
        // Ignores rotation with no activity or wrapper, while locked, when the subclass opts out,
        // or when the device lies flat (ORIENTATION_UNKNOWN).
        if (mActivity == null || mControlWrapper == null || mIsLocked || !listenerOrientationChange()
                || orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        // Angles are in degrees. 340 through 20 is upright and leaves fullscreen only if in it;
        // 260 to 280 gives landscape and 70 to 90 reverse landscape. Angles in between, such as 45
        // or 300, change nothing, while 270 requests landscape again on every event in its range.
        if (orientation >= 340 || orientation <= 20) {
            if (mControlWrapper.isFullScreen()) stopFullScreen();
        } else if (orientation >= 260 && orientation <= 280) {
            startFullScreen(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation >= 70 && orientation <= 90) {
            startFullScreen(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }
    }

    public boolean hasCutout() {
        return mHasCutout;
    }

    public int getCutoutHeight() {
        return mCutoutHeight;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // DisplayCutout exists from API 28; missing insets count as no cutout with height 0.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowInsets insets = getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            mHasCutout = cutout != null;
            mCutoutHeight = cutout == null ? 0 : cutout.getSafeInsetTop();
        }
        // Enabled only when the device can report orientation, so without a sensor rotation never
        // changes fullscreen.
        if (mOrientationListener.canDetectOrientation()) mOrientationListener.enable();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops sensor events and the progress chain while the view is off screen.
        mOrientationListener.disable();
        removeCallbacks(mShowProgress);
    }
}
