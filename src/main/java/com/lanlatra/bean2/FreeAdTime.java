/*
 * Holds one count, whose accessor is second() rather than getSecond().
 */
package com.lanlatra.bean2;

/**
 * Ad-free time left, in seconds.
 */
public class FreeAdTime {
    private long second;

    public long second() {
        return second;
    }
}
