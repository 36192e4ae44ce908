/*
 * The shape the detail pages pass around: VideoDetail implements it by returning itself and its
 * own fields, and its destroy drops the lines.
 */
package com.lanlatra.bean2;

import java.util.List;

/**
 * A loaded video detail as the detail pages hand it to their tabs and player.
 */
public interface IVideoDetail {
    int getId();

    /** The id as the player and the room pass it on; null when no video is loaded. */
    String getVodId();

    VideoDetail getVideoDetail();

    List<VideoDetail.VideoLine> getVideoLines();

    /** Called when the detail is replaced; it holds nothing to release beyond its lines. */
    void destroy();
}
