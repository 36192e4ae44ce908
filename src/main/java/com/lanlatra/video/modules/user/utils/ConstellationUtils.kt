/*
 * Maps a date to a sign name using its month and day, read through Calendar in the default time
 * zone.
 */
package com.lanlatra.video.modules.user.utils

import java.util.Calendar
import java.util.Date

object ConstellationUtils {
    /** First day of each sign, by month: before it the date belongs to the previous sign. */
    private val startDays = intArrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
    private val names = arrayOf(
        "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
        "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"
    )

    /** The Western zodiac sign of the date, e.g. 3-21 → 白羊座. */
    @JvmStatic
    fun getConstellation(date: Date): String {
        val calendar = Calendar.getInstance().apply { time = date }
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        // Calendar.MONTH is 0-based and indexes both arrays; the sign that starts in month m is
        // names[(m+1)%12]. Example: Dec 25 gives month 11, and 25 ≥ 22, so (11+1)%12 = 0. Jan 10
        // gives 10 < 20, so names[0].
        return names[if (day < startDays[month]) month else (month + 1) % 12]
    }
}
