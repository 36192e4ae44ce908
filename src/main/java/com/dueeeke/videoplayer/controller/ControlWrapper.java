/*
 * Puts a player control and a controller behind one object, so a control component holding it can
 * reach both playback and display actions. Every playback, seeking, speed and fullscreen call goes
 * straight to the player control. The show, hide and lock calls go straight to the controller. The
 * wrapper keeps no state of its own, so every answer is read fresh from one of the two. The three
 * toggle methods hold its only logic: each reads the current state through the wrapper and then
 * calls the opposite action.
 */
package com.dueeeke.videoplayer.controller;

/**
 * Joins the player and the controller into the one object the control components talk to.
 */
public class ControlWrapper implements MediaPlayerControl, IVideoController {

    /**
     * Both fields are final and set only by the constructor, so the wrapper stays bound to one
     * player and one controller.
     */
    private final MediaPlayerControl mPlayerControl;
    private final IVideoController mController;

    public ControlWrapper(MediaPlayerControl playerControl, IVideoController controller) {
        mPlayerControl = playerControl;
        mController = controller;
    }

    @Override
    public void start() {
        mPlayerControl.start();
    }

    @Override
    public void pause() {
        mPlayerControl.pause();
    }

    @Override
    public long getDuration() {
        return mPlayerControl.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mPlayerControl.getCurrentPosition();
    }

    @Override
    public void seekTo(long pos) {
        mPlayerControl.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mPlayerControl.isPlaying();
    }

    /**
     * Chooses by the player's own isPlaying answer, so the toggle follows the player's real state
     * rather than a copy kept here.
     */
    public void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void startFullScreen() {
        mPlayerControl.startFullScreen();
    }

    @Override
    public void stopFullScreen() {
        mPlayerControl.stopFullScreen();
    }

    @Override
    public boolean isFullScreen() {
        return mPlayerControl.isFullScreen();
    }

    @Override
    public void setSpeed(float speed) {
        mPlayerControl.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return mPlayerControl.getSpeed();
    }

    @Override
    public long getTcpSpeed() {
        return mPlayerControl.getTcpSpeed();
    }

    @Override
    public boolean isShowing() {
        return mController.isShowing();
    }

    @Override
    public void show() {
        mController.show();
    }

    @Override
    public void hide() {
        mController.hide();
    }

    /**
     * Like togglePlay, it decides from the controller's current answer on every call.
     */
    public void toggleShowState() {
        if (isShowing()) {
            hide();
        } else {
            show();
        }
    }

    @Override
    public boolean isLocked() {
        return mController.isLocked();
    }

    @Override
    public void setLocked(boolean locked) {
        mController.setLocked(locked);
    }

    /**
     * Flips the controller's lock: when locked, setLocked(false) is called, and the reverse.
     */
    public void toggleLockState() {
        setLocked(!isLocked());
    }
}
