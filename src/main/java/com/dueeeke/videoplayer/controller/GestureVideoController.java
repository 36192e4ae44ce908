/*
 * Turns touches on the controller view into player actions through one GestureDetector, whose
 * listener is built in initView and fed every event by onTouch. A tap goes to onTapUp and, once
 * the detector rules out a double tap, shows or hides the controls. A double tap toggles play, and
 * a long press sets mLongPressing. A horizontal drag only computes a target position while it
 * moves; onTouch makes the single seekTo call when the finger lifts or the gesture is cancelled,
 * and it also reports the end of a long press there. Whether a drag may seek depends on the lock,
 * the play state, setCanChangePosition, disabledCanSlide and, outside fullscreen,
 * setEnableInNormal.
 */
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Adds the touch gestures: a tap shows or hides the controls, a double tap plays or pauses, a
 * horizontal drag seeks, and a long press is reported on its down and again on its release.
 */
public abstract class GestureVideoController extends BaseVideoController implements View.OnTouchListener {

    private GestureDetector mGestureDetector;
    /**
     * True by default, so drag seeking is on unless it is switched off. mEnableInNormal starts
     * false, so drags work only in fullscreen until it is enabled.
     */
    private boolean mCanChangePosition = true;
    private boolean mEnableInNormal;
    /**
     * Set and cleared by subclasses through disabledCanSlide and restoreCanSlide; while it is set,
     * canSlide is false whatever the other switches say.
     */
    private boolean mSlideDisabled;
    /**
     * True from the detector's long-press callback until onTouch sees the up or cancel that ends
     * the press.
     */
    private boolean mLongPressing;
    /**
     * True once a drag has been judged horizontal. onDown clears it, seekByDrag sets it, and
     * onTouch clears it again after seeking.
     */
    private boolean mChangePosition;
    /**
     * mSeekStart is the position when the drag began; mSeekPosition is the clamped target that
     * seekTo gets on release.
     */
    private long mSeekStart;
    private long mSeekPosition;

    public GestureVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        super.initView();
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mChangePosition = false;
                // Returning true makes onTouch return true for ACTION_DOWN, so the view keeps
                // receiving the moves and the up of this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTapUp(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Routes to the outer public method, so a subclass override applies here too, and
                // MyDanmakuOnGestureListener calling that method directly gets the same behaviour.
                return GestureVideoController.this.onSingleTapConfirmed(e);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // While locked or before the player is ready, play is not toggled, but the double
                // tap is still consumed.
                if (!isLocked() && isInPlaybackState()) {
                    mControlWrapper.togglePlay();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return seekByDrag(e1, e2);
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mLongPressing = true;
                // The flag is set before the hook runs, so onTouch later reports the release to
                // the same hook with the up or cancel event.
                GestureVideoController.this.onLongPress(e);
            }
        });
        // The view listens to its own touches, so every event reaches onTouch and, through it, the
        // detector.
        setOnTouchListener(this);
    }

    /**
     * Whether a horizontal drag may seek.
     */
    public void setCanChangePosition(boolean canChangePosition) {
        mCanChangePosition = canChangePosition;
    }

    /**
     * Whether drags work outside fullscreen.
     */
    public void setEnableInNormal(boolean enableInNormal) {
        mEnableInNormal = enableInNormal;
    }

    protected void disabledCanSlide() {
        mSlideDisabled = true;
    }

    protected void restoreCanSlide() {
        mSlideDisabled = false;
    }

    /**
     * Needs an attached wrapper. With mEnableInNormal false, only a fullscreen player allows
     * drags.
     */
    private boolean canSlide() {
        return !mSlideDisabled && mControlWrapper != null && (mEnableInNormal || mControlWrapper.isFullScreen());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first, so on an up it has already finished its tap or
        // scroll handling before the end of a long press or a drag is acted on below.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The detector reports a long press only on its down; its end is passed on here.
            if (mLongPressing) {
                mLongPressing = false;
                onLongPress(event);
            }
            if (mChangePosition) {
                mChangePosition = false;
                // Seeking once on release means one seek per drag instead of one per move.
                // mChangePosition is cleared first, so a later up without a new drag does not seek
                // again.
                mControlWrapper.seekTo(mSeekPosition);
            }
        }
        return handled;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (isInPlaybackState()) {
            mControlWrapper.toggleShowState();
        }
        return true;
    }

    private boolean seekByDrag(MotionEvent e1, MotionEvent e2) {
        // A missing down event, or a zero width that would make the ratio below infinite, ends the
        // check early. Returning false leaves the scroll unconsumed.
        if (e1 == null || !isInPlaybackState() || isLocked() || !mCanChangePosition || !canSlide()
                || getMeasuredWidth() == 0) return false;
        float deltaX = e2.getX() - e1.getX();
        if (!mChangePosition) {
            // The direction is judged from the down point: with dx 30 and dy 40, the move is not a
            // seek. Because the flag stays false, a later move of the same drag is judged again.
            if (Math.abs(deltaX) <= Math.abs(e2.getY() - e1.getY())) return false;
            mChangePosition = true;
            // The start position is read once per drag, so every later move is measured from the
            // same base.
            mSeekStart = mControlWrapper.getCurrentPosition();
        }
        // A drag across the whole width moves two minutes.
        long position = mSeekStart + (long) (deltaX / getMeasuredWidth() * 120000);
        // Example on a 1080 px wide view starting from 30000: a 540 px drag to the right gives
        // 30000 + 60000 = 90000, while 540 px to the left gives -30000, which is clamped to 0. A
        // target past the end becomes the duration.
        mSeekPosition = Math.max(0, Math.min(position, mControlWrapper.getDuration()));
        return true;
    }

    /**
     * Called with the down event of a long press, then with the up or cancel event that ends it.
     */
    public void onLongPress(MotionEvent event) {
    }

    /**
     * A single tap's up event.
     */
    public void onTapUp(MotionEvent event) {
    }
}
