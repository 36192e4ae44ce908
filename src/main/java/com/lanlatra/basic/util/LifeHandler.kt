/*
 * A main-thread Handler that stops taking work once its owner is destroyed.
 */
package com.lanlatra.basic.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A main-thread handler bound to [owner]'s lifecycle: pending runnables are dropped when the owner
 * is destroyed, and later posts are refused.
 */
class LifeHandler(owner: LifecycleOwner) : Handler(Looper.getMainLooper()), LifecycleEventObserver {

    private var destroyed = false

    init {
        owner.lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            destroyed = true
            // Passing null removes every callback and message of this handler.
            removeCallbacksAndMessages(null)
            source.lifecycle.removeObserver(this)
        }
    }

    override fun sendMessageAtTime(msg: android.os.Message, uptimeMillis: Long): Boolean =
        !destroyed && super.sendMessageAtTime(msg, uptimeMillis)

    fun remove(runnable: Runnable): Boolean {
        // Always returns true, whether or not the runnable was pending.
        removeCallbacks(runnable)
        return true
    }
}
