/*
 * Lists the show, hide and lock actions a controller offers, which ControlWrapper forwards to it.
 */
package com.dueeeke.videoplayer.controller;

/**
 * What the control components may ask of the controller.
 */
public interface IVideoController {

    boolean isShowing();

    void show();

    void hide();

    boolean isLocked();

    void setLocked(boolean locked);
}
