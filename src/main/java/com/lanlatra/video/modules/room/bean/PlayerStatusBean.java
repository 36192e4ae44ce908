/*
 * Holds the master's playback state as one sync entry carries it: the episode index, the position
 * and whether playback is running. Every field is settable, so an instance can be built to send as
 * well as filled when parsed.
 */
package com.lanlatra.video.modules.room.bean;

/**
 * The master's play status under the room entry "masterVideoStatusByUserId". userId is the member
 * it is addressed to, or "all". playState: 1 playing, 2 paused.
 */
public class PlayerStatusBean {
    private String userId;
    private int episodePos;
    private long progress;
    private int playState;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getEpisodePos() {
        return episodePos;
    }

    public void setEpisodePos(int episodePos) {
        this.episodePos = episodePos;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }
}
