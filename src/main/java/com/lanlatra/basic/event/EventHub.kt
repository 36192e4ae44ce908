package com.lanlatra.basic.event

/**
 * The app's event listeners. Adding a listener twice keeps one entry.
 */
class EventHub private constructor() {

    fun interface Listener {
        fun onEvent(event: Any)
    }

    private val listeners = LinkedHashSet<Listener>()

    @Synchronized
    fun add(listener: Listener) {
        listeners.add(listener)
    }

    @Synchronized
    fun remove(listener: Listener) {
        listeners.remove(listener)
    }

    companion object {
        private val instance = EventHub()

        @JvmStatic
        fun getInstance() = instance
    }
}
