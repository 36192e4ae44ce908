/*
 * Short-toast helpers, where every overload and alias ends in toast(CharSequence), which shows the
 * toast on the application context.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

fun Context.toast(text: CharSequence) {
    Toast.makeText(applicationContext ?: this, text, Toast.LENGTH_SHORT).show()
}

fun Context.toast(@StringRes resId: Int) = toast(getString(resId))

fun Context.toastRes(@StringRes resId: Int) = toast(resId)

fun Context.showToast(text: CharSequence) = toast(text)

/**
 * The extension showToast compiles to the same JVM signature as this function, so this one is
 * renamed.
 */
@JvmName("showToastIn")
fun showToast(context: Context, text: CharSequence) = context.toast(text)
