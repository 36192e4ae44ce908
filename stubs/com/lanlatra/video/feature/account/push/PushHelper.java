// Stand-in for the app's push helper over the push SDK (no push service can be had here): turns push back on.
package com.lanlatra.video.feature.account.push;

import com.lanlatra.push.PushManager;

public class PushHelper {
    public static void enable() {
        PushManager.enable();
    }
}
