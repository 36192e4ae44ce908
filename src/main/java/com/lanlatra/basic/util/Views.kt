/*
 * Top-level view and window helpers: screen and system-bar sizes read from resources, margin and
 * padding edits, a shared main-thread Handler for delayed work, the status-bar icon mode, and
 * night-mode detection. The only state is that lazily made Handler.
 */
package com.lanlatra.basic.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

fun getDrawableCompat(context: Context, @DrawableRes id: Int): Drawable =
    ContextCompat.getDrawable(context, id)!!

fun Context.isNotificationEnabled(): Boolean =
    NotificationManagerCompat.from(this).areNotificationsEnabled()

/**
 * Made on first use and bound to the main Looper, so posted actions run on the main thread
 * whatever thread posts them.
 */
private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

fun runOnMainDelayed(action: () -> Unit, delayMillis: Long) {
    mainHandler.postDelayed(action, delayMillis)
}

@Suppress("DEPRECATION")
fun setStatusBarLightMode(window: Window, light: Boolean) {
    val decor = window.decorView
    // Read-modify-write keeps the other flags, and inv() clears only the light-status-bar bit.
    val flags = decor.systemUiVisibility
    decor.systemUiVisibility = if (light) {
        flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    } else {
        flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }
}

/** This view's bounds in the coordinates of its ancestor [ancestor]. */
fun View.getClipOffsetRect(ancestor: View): Rect {
    val rect = Rect(0, 0, width, height)
    (ancestor as? ViewGroup)?.offsetDescendantRectToMyCoords(this, rect)
    return rect
}

/** Removes this view from its parent; false if it had none. */
fun View.removeFromParent(): Boolean {
    val parent = parent as? ViewGroup ?: return false
    parent.removeView(this)
    return true
}

@SuppressLint("DiscouragedApi", "InternalInsetResource")
private fun Context.systemDimen(name: String): Int {
    val id = resources.getIdentifier(name, "dimen", "android")
    // getIdentifier returns 0 for an unknown name, and the size is then 0.
    return if (id > 0) resources.getDimensionPixelSize(id) else 0
}

val View.statusBarHeight: Int get() = context.systemDimen("status_bar_height")

val Activity.navigationBarHeight: Int get() = systemDimen("navigation_bar_height")

fun View.updateMargin(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
    // Layout params without margins make this do nothing, and a null argument keeps that side's
    // margin.
    val params = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    params.setMargins(
        left ?: params.leftMargin, top ?: params.topMargin,
        right ?: params.rightMargin, bottom ?: params.bottomMargin
    )
    // Setting layoutParams again requests a new layout, which setMargins alone does not.
    layoutParams = params
}

/** Whether the activity follows a night mode (its own or the app default) other than "always day". */
val Activity.dayNightEnabled: Boolean
    get() {
        val mode = (this as? AppCompatActivity)?.delegate?.localNightMode
            ?.takeIf { it != AppCompatDelegate.MODE_NIGHT_UNSPECIFIED }
            ?: AppCompatDelegate.getDefaultNightMode()
        // Any mode except MODE_NIGHT_NO counts, including MODE_NIGHT_UNSPECIFIED coming from the
        // default.
        return mode != AppCompatDelegate.MODE_NIGHT_NO
    }
