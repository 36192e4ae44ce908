/*
 * Sets out the contract for one piece of the controls. A component receives a ControlWrapper
 * through attach and is then told of play and player state changes, progress, lock changes and the
 * controls being shown or hidden. The default getView lets a component that is itself a View be
 * added without overriding it.
 */
package com.dueeeke.videoplayer.controller;

import android.view.View;
import android.view.animation.Animation;

/**
 * A part of the controls: it is told of the play states, the player states, the progress, the
 * lock and the controls being shown or hidden.
 */
public interface IControlComponent {

    void attach(ControlWrapper controlWrapper);

    /**
     * The view added to the controller; null adds none.
     */
    default View getView() {
        return this instanceof View ? (View) this : null;
    }

    /**
     * Whether this component follows the controls being shown and hidden.
     */
    default boolean isLookVisibility() {
        return true;
    }

    void onVisibilityChanged(boolean isVisible, Animation anim);

    /**
     * maybePanelShowing: a panel over the player may be open.
     */
    default void onVisibilityChanged(boolean isVisible, Animation anim, boolean maybePanelShowing) {
        // By default the extra flag is dropped and the two-argument form is called, so a component
        // overrides this form only when it cares about panels.
        onVisibilityChanged(isVisible, anim);
    }

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
