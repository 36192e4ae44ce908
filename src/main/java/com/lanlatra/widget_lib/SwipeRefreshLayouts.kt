package com.lanlatra.widget_lib

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh, the extension form of RefreshHelper.setOnRefreshListener. */
fun SwipeRefreshLayout.onRefresh(listener: () -> Unit) = RefreshHelper.setOnRefreshListener(this, listener)
