/*
 * A record of the last video watched: vodId and episodePos are fixed at construction, while
 * progress and updateTime start at 0 and are set afterwards.
 */
package com.lanlatra.bean2;

/**
 * The video last watched: its episode and progress, kept in GlobalDataManager.
 */
public class LastLookVideo {
    private String vodId;
    private int episodePos;
    private long progress;
    private long updateTime;

    public LastLookVideo(String vodId, int episodePos) {
        this.vodId = vodId;
        this.episodePos = episodePos;
    }

    public String getVodId() {
        return vodId;
    }

    public int getEpisodePos() {
        return episodePos;
    }

    public long getProgress() {
        return progress;
    }

    /**
     * Progress and updateTime are set separately, and nothing here ties one to the other.
     */
    public void setProgress(long progress) {
        this.progress = progress;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
