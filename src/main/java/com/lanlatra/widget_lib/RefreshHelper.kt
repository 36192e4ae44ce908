package com.lanlatra.widget_lib

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh: the listener runs when the user pulls the list down.
 */
object RefreshHelper {
    @JvmStatic
    fun setOnRefreshListener(layout: SwipeRefreshLayout, listener: () -> Unit) {
        layout.setOnRefreshListener { listener() }
    }
}

fun SwipeRefreshLayout.onRefresh(listener: () -> Unit) = RefreshHelper.setOnRefreshListener(this, listener)
