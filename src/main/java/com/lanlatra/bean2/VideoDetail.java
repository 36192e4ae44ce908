/*
 * The detail data and its own IVideoDetail: getVideoDetail returns this object, and getVodId
 * derives the string id. Each VideoLine is a named list of episodes.
 */
package com.lanlatra.bean2;

import java.util.List;

/**
 * 视频详情 (JSON of video/detail): the video, its review score and its play lines.
 */
public class VideoDetail implements IVideoDetail {
    private int id;
    private String vodName;
    private String coverUrl;
    private String typeName;
    private float commentScore;
    private List<VideoLine> videoLines;

    public static class VideoLine {
        private String name;
        private List<VideoEpisode> episodes;

        public String getName() {
            return name;
        }

        public List<VideoEpisode> getEpisodes() {
            return episodes;
        }
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getVodId() {
        // An id of 0 means nothing is loaded and gives null, while an id of 123 gives "123".
        return id == 0 ? null : String.valueOf(id);
    }

    @Override
    public VideoDetail getVideoDetail() {
        return this;
    }

    @Override
    public List<VideoLine> getVideoLines() {
        return videoLines;
    }

    @Override
    public void destroy() {
        // Afterwards getVideoLines returns null, while the other fields stay as they were.
        videoLines = null;
    }

    public String getVodName() {
        return vodName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTypeName() {
        return typeName;
    }

    /** Average review score, on the scale of the review stars. */
    public float getCommentScore() {
        return commentScore;
    }
}
