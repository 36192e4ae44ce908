// Stand-in for the push SDK wrapper (no push service can be had here): only keeps whether push is on.
package com.lanlatra.push;

public class PushManager {
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }
}
