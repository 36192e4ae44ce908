/*
 * Text and context helpers: date formatting, string lookup, cursor placement, a no-op TextWatcher
 * base for subclasses, and a starter for the login screen.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.annotation.StringRes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A new SimpleDateFormat is made on every call and uses the default locale and time zone, so 0 in
 * a UTC+8 zone gives "1970-01-01 08:00".
 */
fun formatTime(millis: Long, pattern: String = "yyyy-MM-dd HH:mm"): String =
    SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))

fun Context.getStringRes(@StringRes id: Int): String = getString(id)

fun EditText.moveCursorToEnd() = setSelection(text?.length ?: 0)

/** A TextWatcher whose callbacks do nothing until overridden. */
open class SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {}
}

/** Opens the login screen (one-key login, which falls back to the other ways itself). */
fun Context?.startLogin() {
    val context = this ?: return
    // The activity is named by a string, so this module needs no compile-time link to that
    // activity's class.
    val intent = Intent().setClassName(context, "com.lanlatra.video.modules.user.activity.OneKeyLoginActivity")
    // Outside an Activity, Android requires FLAG_ACTIVITY_NEW_TASK to start an activity.
    if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
