/*
 * A read-only pair of episode name and play URL; nothing in this class sets either one.
 */
package com.lanlatra.bean2;

/**
 * 剧集: one playable episode of a video line.
 */
public class VideoEpisode {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
