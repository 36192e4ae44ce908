/*
 * Wraps SwipeRefreshLayout's refresh callback so that Java and Kotlin callers can both pass a
 * plain no-argument lambda; the extension form only forwards to the object method.
 */
package com.lanlatra.widget_lib

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh set-up shared by the list pages. */
object RefreshHelper {
    @JvmStatic
    fun setOnRefreshListener(layout: SwipeRefreshLayout, listener: () -> Unit) {
        layout.setOnRefreshListener { listener() }
    }
}

/** The extension form of RefreshHelper.setOnRefreshListener. */
fun SwipeRefreshLayout.onRefresh(listener: () -> Unit) = RefreshHelper.setOnRefreshListener(this, listener)
