/*
 * Standard on-screen controller for a video player, built on the gesture handling of
 * GestureVideoController. It adds a lock button, a loading panel with download speed, and a
 * long-press overlay that plays at 3x while held. Player callbacks (play state, player mode,
 * controller visibility, lock state) decide what is visible, and touch callbacks start and end the
 * speed boost. The boost keeps its state in speedState and originalSpeed: startSpeedBoost saves
 * the current speed and sets 3x, and endSpeedBoost restores it through one of the reset methods.
 * scheduleHide posts a five-second watchdog while the loading panel is shown.
 */
package com.dueeeke.videocontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dueeeke.videoplayer.controller.GestureVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.PlayerUtils;

public class StandardVideoController extends GestureVideoController
        implements View.OnClickListener {

    /**
     * Set visible only on the full-screen paths. Its selected flag mirrors the lock state and is
     * cleared on idle and on completion.
     */
    protected ImageView lockView;
    /**
     * Visible in PREPARING and BUFFERING; hidden in every other play state handled below.
     */
    protected ViewGroup loadingLayout;
    /**
     * Looked up inside loadingLayout, so it is only seen while that panel is visible.
     */
    protected TextView downloadSpeedView;
    /**
     * The only overlay for both boost directions: setFastForwardViewsVis and setFastBackViewsVis
     * both toggle this view.
     */
    private View fastForwardLayout;
    /**
     * When false, a long-press ACTION_DOWN returns early. UP and CANCEL still end a boost that is
     * already running.
     */
    private boolean fastForwardEnabled = true;
    /**
     * -1 means no speed is saved. The reset methods restore the speed only when it differs from -1
     * and then set it back to -1, so a second reset leaves the speed alone.
     */
    private float originalSpeed = -1f;
    /**
     * 0 means idle and 1 means boosting; startSpeedBoost sets 1 and both reset methods set 0.
     * endSpeedBoost sends 1 to resetFastForward and 2 to resetFastBack.
     */
    private int speedState = 0;
    /**
     * If non-null, resetFastForward removes it from the queue and nulls it.
     */
    private Runnable speedTask;
    /**
     * Handled the same way as speedTask in resetFastForward.
     */
    private Runnable longPressTask;
    private boolean orientationChangeEnabled = true;//是否开启启用屏幕切换
    /**
     * True while hideTask is posted. It lets cancelHide skip removeCallbacks and makes
     * scheduleHide cancel instead of posting again.
     */
    private boolean hideScheduled;
    /**
     * Built once on the first schedule and reused for every later post.
     */
    private Runnable hideTask;

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dkplayer_layout_standard_controller;
    }

    @Override
    protected void initView() {
        // The parent setup runs first; the lookups below expect the ids of the layout returned by
        // getLayoutId.
        super.initView();
        lockView = findViewById(R.id.lock);
        lockView.setOnClickListener(this);
        loadingLayout = findViewById(R.id.ll_loading);
        downloadSpeedView = loadingLayout.findViewById(R.id.tv_download_speed);
        fastForwardLayout = findViewById(R.id.ll_fast);
    }

    /**
     * 设置是否启用屏幕切换
     */
    public void setListenerOrientationChange(boolean enabled) {
        this.orientationChangeEnabled = enabled;
    }

    /**
     * 设置是否启用快进功能
     */
    public void setCanFastForward(boolean enabled) {
        this.fastForwardEnabled = enabled;
    }

    @Override
    public boolean listenerOrientationChange() {
        return orientationChangeEnabled;
    }

    /**
     * While locked, back is consumed: the controls are shown and a lock tip is toasted, so the
     * user cannot leave by accident.
     */
    @Override
    public boolean onBackPressed() {
        if (isLocked()) {
            show();
            Toast.makeText(getContext(), R.string.dkplayer_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        // In full screen, back leaves full screen and returns its result instead of passing the
        // press to the parent.
        if (mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.lock) {
            mControlWrapper.toggleLockState();
        }
    }

    @Override
    protected void onLockStateChanged(boolean isLocked) {
        if (isLocked) {
            lockView.setSelected(true);
            Toast.makeText(getContext(), R.string.dkplayer_locked, Toast.LENGTH_SHORT).show();
        } else {
            lockView.setSelected(false);
            Toast.makeText(getContext(), R.string.dkplayer_unlocked, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Acts only while playing and unlocked. DOWN starts the boost; UP or CANCEL ends it. Example:
     * at 1.5x, DOWN saves 1.5 and sets 3x, and UP restores 1.5. If playback stops or the player
     * locks before UP, the up event is ignored here, and onPlayStateChanged or onTapUp end the
     * boost instead.
     */
    @Override
    public void onLongPress(MotionEvent event) {
        if (mControlWrapper.isPlaying() && !mControlWrapper.isLocked()) {

            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (!fastForwardEnabled) return;
                // At 3x or faster a boost would change nothing, so only the overlay and state are
                // cleared and originalSpeed is not touched.
                if (mControlWrapper.getSpeed() >= 3f) {
                    speedState = 0;
                    fastForwardLayout.setVisibility(View.GONE);
                } else {
                    startSpeedBoost();
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                endSpeedBoost();
            }
        }
    }

    /**
     * The parent handles the state first; below, the loading panel, the watchdog and the lock
     * button follow the new state.
     */
    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        switch (playState) {
            // Idle also clears the lock selection and drops any pending watchdog.
            case VideoView.STATE_IDLE:
                lockView.setSelected(false);
                loadingLayout.setVisibility(View.GONE);
                cancelHide();
                break;
            // states in which the loading view is hidden
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_BUFFERED:
                loadingLayout.setVisibility(View.GONE);
                cancelHide();
                break;
            // states in which the loading view is shown
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_BUFFERING:
                loadingLayout.setVisibility(View.VISIBLE);
                scheduleHide();
                break;
            // Completion also hides the lock button and clears its selection, besides hiding the
            // loading panel.
            case VideoView.STATE_PLAYBACK_COMPLETED:
                loadingLayout.setVisibility(View.GONE);
                cancelHide();
                lockView.setVisibility(View.GONE);
                lockView.setSelected(false);
                break;
        }
        // Any state in which the player is not playing ends an active boost, so the saved speed is
        // restored.
        if (!mControlWrapper.isPlaying()) {
            endSpeedBoost();
        }
    }

    /**
     * If a playback state is already reached or a watchdog is pending, it cancels instead of
     * posting. So two BUFFERING callbacks in a row leave no watchdog rather than restarting it.
     * When the watchdog fires while loading is still visible outside a playback state,
     * showInNotPlaybackState runs; otherwise the task only clears hideScheduled.
     */
    private void scheduleHide() {
        if (isInPlaybackState() || hideScheduled) {
            cancelHide();
        } else {
            if (hideTask == null) {
                hideTask = () -> {
                    if (loadingLayout.getVisibility() == View.VISIBLE && !isInPlaybackState()) {
                        showInNotPlaybackState();
                    } else {
                        hideScheduled = false;
                    }
                };
            } else removeCallbacks(hideTask);
            // The watchdog fires 5000 ms, that is five seconds, after loading becomes visible.
            postDelayed(hideTask, 5000);
            hideScheduled = true;
        }
    }

    /**
     * Does nothing unless a watchdog is pending, and hideTask is always set by then.
     */
    private void cancelHide() {
        if (hideScheduled) {
            removeCallbacks(hideTask);
            hideScheduled = false;
        }
    }

    /**
     * Normal mode makes the controller fill its parent and hides the lock button. Full screen
     * shows the lock button only if the controls are showing at that moment.
     */
    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        switch (playerState) {
            case VideoView.PLAYER_NORMAL:
                setLayoutParams(new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                lockView.setVisibility(View.GONE);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                if (isShowing()) {
                    lockView.setVisibility(View.VISIBLE);
                } else {
                    lockView.setVisibility(View.GONE);
                }
                break;
        }
        // The cutout margins need the host activity's requested orientation, so they are skipped
        // when there is no activity or no cutout.
        if (mActivity != null && hasCutout()) {
            // 增加适配挖孔屏（水滴屏）安全距离
            int orientation = mActivity.getRequestedOrientation();
            int dp_24 = PlayerUtils.dp2px(getContext(), 24);
            int cutoutHeight = getCutoutHeight();
            // Portrait and reverse landscape get 24 dp on each side, and landscape adds the cutout
            // height. Example: if dp2px gives 72 px and the cutout is 90 px, landscape margins are
            // 162 px. Any other orientation leaves the margins unchanged.
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                FrameLayout.LayoutParams lockLp = (FrameLayout.LayoutParams) lockView.getLayoutParams();
                lockLp.setMargins(dp_24, 0, dp_24, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                FrameLayout.LayoutParams lockLp = (FrameLayout.LayoutParams) lockView.getLayoutParams();
                lockLp.setMargins(dp_24 + cutoutHeight, 0, dp_24 + cutoutHeight, 0);
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                FrameLayout.LayoutParams lockLp = (FrameLayout.LayoutParams) lockView.getLayoutParams();
                lockLp.setMargins(dp_24, 0, dp_24, 0);
            }
        }
    }

    /**
     * After the parent handles the tap, any running boost is ended.
     */
    @Override
    public void onTapUp(MotionEvent event) {
        super.onTapUp(event);
        endSpeedBoost();
    }

    /**
     * Acts only in full screen, where the lock button follows the controller's visibility and
     * plays the same animation when one is given.
     */
    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (!mControlWrapper.isFullScreen()) return;
        if (isVisible) {
            // Showing is skipped if the button is already visible, so its animation does not
            // replay.
            if (lockView.getVisibility() == GONE) {
                lockView.setVisibility(View.VISIBLE);
                if (anim != null) {
                    lockView.startAnimation(anim);
                }
            }
        } else {
            lockView.setVisibility(View.GONE);
            if (anim != null) {
                lockView.startAnimation(anim);
            }
        }
    }

    /**
     * If the formatter returns null or an empty string, the previous text stays.
     */
    @Override
    public void setDownloadSpeed(int speedKBps) {
        String speedStr = SpeedFormatter.formatSpeed(speedKBps);
        if (!TextUtils.isEmpty(speedStr)) {
            downloadSpeedView.setText(speedStr);
        }
    }

    /**
     * The order matters. Sliding is turned off and the controls are hidden first. resetFastBack
     * then restores any speed that was left saved. Only after that is the current speed saved and
     * 3x set, so a stale value never overwrites the real one.
     */
    private void startSpeedBoost() {
        disabledCanSlide();
        mControlWrapper.hide();
        resetFastBack();
        fastForwardLayout.setVisibility(View.VISIBLE);
        setFastForwardViewsVis(true);
        originalSpeed = mControlWrapper.getSpeed();
        mControlWrapper.setSpeed(3f);
        speedState = 1;
    }

    /**
     * With state 0 no speed is restored, but sliding is turned back on in every case.
     */
    private void endSpeedBoost() {
        if (speedState == 1) resetFastForward();
        else if (speedState == 2) resetFastBack();
        restoreCanSlide();
    }

    /**
     * Hides the overlay, restores the saved speed if there is one, and returns the state to idle.
     */
    private void resetFastBack() {
        fastForwardLayout.setVisibility(View.GONE);
        setFastBackViewsVis(false);
        if (originalSpeed != -1) {
            mControlWrapper.setSpeed(originalSpeed);
            originalSpeed = -1f;
        }
        speedState = 0;
    }

    /**
     * Does the same as resetFastBack, but first cancels any pending speed or long-press task so
     * neither can run after the boost ends.
     */
    private void resetFastForward() {
        if (longPressTask != null) {
            removeCallbacks(longPressTask);
            longPressTask = null;
        }
        if (speedTask != null) {
            removeCallbacks(speedTask);
            speedTask = null;
        }
        fastForwardLayout.setVisibility(View.GONE);
        setFastForwardViewsVis(false);
        if (originalSpeed != -1) {
            mControlWrapper.setSpeed(originalSpeed);
            originalSpeed = -1f;
        }
        speedState = 0;
    }

    /**
     * Both visibility helpers toggle the same fastForwardLayout view.
     */
    private void setFastBackViewsVis(boolean show) {
        fastForwardLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void setFastForwardViewsVis(boolean show) {
        fastForwardLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
