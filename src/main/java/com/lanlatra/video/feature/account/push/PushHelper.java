// Turns push back on through the push SDK.
package com.lanlatra.video.feature.account.push;

import com.lanlatra.push.PushManager;

public class PushHelper {
    /**
     * A static pass-through; PushHelper keeps no state of its own.
     */
    public static void enable() {
        PushManager.enable();
    }
}
