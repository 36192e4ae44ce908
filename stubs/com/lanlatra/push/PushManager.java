// Stand-in for the push SDK wrapper (no push service can be had here): turning push on or off does nothing.
package com.lanlatra.push;

public class PushManager {
    public static void enable() {
    }

    public static void disable() {
    }
}
