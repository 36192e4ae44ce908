/*
 * Lists the playback, seeking, speed and fullscreen calls a player offers its controller;
 * VideoView implements them, and ControlWrapper forwards each one to such a player.
 */
package com.dueeeke.videoplayer.controller;

/**
 * What a controller may ask of the player.
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    void setSpeed(float speed);

    float getSpeed();

    /**
     * Download speed in bytes per second.
     */
    long getTcpSpeed();
}
