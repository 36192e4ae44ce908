/*
 * Wraps the platform DatePickerDialog and converts between its zero-based months and the one-based
 * months that the listener and setDefaultValue use.
 */
package com.lanlatra.video.account.user.dialog

import android.app.Activity
import android.app.DatePickerDialog
import com.github.gzuliyujiang.wheelpicker.d.b
import com.github.gzuliyujiang.wheelpicker.e.a_2
import java.util.Calendar

/**
 * 生日选择: a date from 100 years back to today; the listener gets (year, month 1-12, day).
 */
class BirthdayPickerDialog(activity: Activity) : DatePickerDialog(activity) {

    init {
        val now = Calendar.getInstance()
        datePicker.maxDate = now.timeInMillis
        // The same Calendar is moved back after maxDate is read, so minDate lands exactly 100
        // years before now.
        now.add(Calendar.YEAR, -100)
        datePicker.minDate = now.timeInMillis
    }

    fun setOnDatePickedListener(listener: b) {
        // A picked March arrives from the platform as month 2 and is passed on as 3.
        setOnDateSetListener { _, year, month, day -> listener.f0(year, month + 1, day) }
    }

    /** The picker itself holds the date. */
    fun getWheelLayout() = this

    /**
     * The reverse conversion: month 3 in date becomes 2 for updateDate.
     */
    fun setDefaultValue(date: a_2) = updateDate(date.year, date.month - 1, date.day)
}
