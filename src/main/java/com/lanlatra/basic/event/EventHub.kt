package com.lanlatra.basic.event

import android.os.Handler
import android.os.Looper

/**
 * A broadcast bus: post reaches every added listener on the main thread. Adding a listener twice
 * keeps one entry.
 */
class EventHub private constructor() {

    fun interface Listener {
        fun onEvent(event: Any)
    }

    private val listeners = LinkedHashSet<Listener>()

    private val mainHandler = Handler(Looper.getMainLooper())

    @Synchronized
    fun add(listener: Listener) {
        listeners.add(listener)
    }

    @Synchronized
    fun remove(listener: Listener) {
        listeners.remove(listener)
    }

    fun post(event: Any) {
        mainHandler.post {
            synchronized(this) { listeners.toList() }.forEach { it.onEvent(event) }
        }
    }

    companion object {
        private val instance = EventHub()

        @JvmStatic
        fun getInstance() = instance
    }
}
