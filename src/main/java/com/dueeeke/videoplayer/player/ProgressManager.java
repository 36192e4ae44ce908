/*
 * Stores a position per url; VideoView saves one on release and completion and reads it before a
 * new play.
 */
package com.dueeeke.videoplayer.player;

/**
 * Keeps where each url was left, so its next play starts there.
 */
public abstract class ProgressManager {

    public abstract void saveProgress(String url, long progress);

    public abstract long getSavedProgress(String url);
}
