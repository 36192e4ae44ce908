/*
 * Formats a bytes-per-second count as B/s, whole KB/s or two-decimal MB/s, stepping up at each
 * 1024; negative input gives an empty string.
 */
@file:JvmName("SpeedFormatter")

package com.dueeeke.videocontroller

import com.lanlatra.basic.util.NumberUtils

fun formatSpeed(speed: Long): String {
    if (speed < 0) {
        return ""
    }
    if (speed < 1024) { // 1024 => KB
        return "${speed}B/s"
    }
    val kb = speed / 1024F
    if (kb < 1024) {
        return "${kb.toInt()}KB/s"
    }
    val mb = kb / 1024F
    return "${NumberUtils.formatDecimal(mb, 2)}MB/s"
}
