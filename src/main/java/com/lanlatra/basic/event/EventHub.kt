/*
 * Delivers events to the registered listeners in the order they were added, through one shared
 * instance.
 */
package com.lanlatra.basic.event

/**
 * The app's event listeners; post hands an event to each. Adding a listener twice keeps one entry.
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

    /** Hands [event] to every listener, on the caller's thread. */
    fun post(event: Any) {
        // Copies the set under the lock and calls the listeners outside it, so a listener may add
        // or remove listeners during post without an error and without holding the lock.
        synchronized(this) { listeners.toList() }.forEach { it.onEvent(event) }
    }

    companion object {
        private val instance = EventHub()

        @JvmStatic
        fun getInstance() = instance
    }
}
