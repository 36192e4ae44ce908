/*
 * Shows and hides a loading overlay on a content view. showLoading builds the overlay once,
 * updates its text and adds it to the content view when it is not already attached. dismissLoading
 * detaches the overlay but keeps it for reuse, and onTrimMemory drops the kept views only while
 * they are detached. The content view and the full-screen flag are read through lambdas on each
 * show, so they may change between shows.
 */
package com.lanlatra.basic.state

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * The loading overlay of a screen without a StatusLayout: a progress bar (and the loading data,
 * when it is text) over the content view, which it covers and keeps from touches when the screen
 * is full-screen. Built on first show, dropped on memory trim while hidden.
 */
class StateDelegate(
    private val host: Context,
    private val extra: Any?,
    private val contentView: () -> ViewGroup,
    private val fullScreen: () -> Boolean
) {

    private var overlay: FrameLayout? = null

    private var messageView: TextView? = null

    /**
     * True only while attached to a parent, not merely while built.
     */
    val isLoadingShown: Boolean
        get() = overlay?.parent != null

    fun showLoading(data: Any?) {
        val view = overlay ?: buildOverlay().also { overlay = it }
        // The call's data wins over extra, and a value that is not text gives no message:
        // showLoading(42) with extra "Wait" shows no text.
        val message = (data ?: extra) as? CharSequence
        messageView?.text = message
        messageView?.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (view.parent == null) {
            // Full-screen makes the overlay fill the content view, so its clickable frame catches
            // every touch; otherwise it only wraps the spinner.
            val size = if (fullScreen()) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
            contentView().addView(view, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
        }
    }

    fun dismissLoading() {
        overlay?.let { (it.parent as? ViewGroup)?.removeView(it) }
    }

    fun onTrimMemory(level: Int) {
        if (!isLoadingShown) {
            // Only a detached overlay is dropped, so a visible one keeps its views; the next
            // showLoading rebuilds the overlay.
            overlay = null
            messageView = null
        }
    }

    private fun buildOverlay(): FrameLayout {
        val box = LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            addView(ProgressBar(host))
        }
        messageView = TextView(host).also { box.addView(it) }
        return FrameLayout(host).apply {
            // Clickable, so touches on the overlay are consumed instead of reaching the views
            // beneath.
            isClickable = true
            addView(box, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            ))
        }
    }
}
