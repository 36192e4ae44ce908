/*
 * Holds the danmaku settings in one process-wide object and notifies every registered listener
 * when one of them changes. Each property is an observable delegate made by setting, which passes
 * the property's key and its old and new values to the listeners.
 */
package com.dueeeke.videoplayer.danmaku

import android.view.View
import java.util.WeakHashMap
import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

/**
 * The user's danmaku settings. Each change is told to the listeners by its key: "text_size"
 * (Float scale), "alpha" (Int percent), "speed" (Int 0..4, slow to fast is 4..0) and
 * "display_area" (Int 0..4: a quarter, half, three quarters, full, full with overlapping).
 */
object DanmakSetting {

    interface Listener {
        fun onValueChangedChanged(key: String, oldValue: Any, newValue: Any)
    }

    // Kept per owner view, and dropped with it.
    private val mListeners = WeakHashMap<View, Listener>()

    var textSize: Float by setting("text_size", 1F)

    var alpha: Int by setting("alpha", 100)

    var speed: Int by setting("speed", 2)

    var displayArea: Int by setting("display_area", 3)

    fun registerListener(owner: View, listener: Listener) {
        // There is one listener per view: registering again with the same view replaces the
        // earlier listener.
        mListeners[owner] = listener
    }

    private fun <T : Any> setting(key: String, initial: T): ReadWriteProperty<Any?, T> =
        Delegates.observable(initial) { _, oldValue, newValue ->
            if (oldValue != newValue) {
                // Setting a property to the value it already has notifies no one. The listeners
                // are copied to a list first, so a listener that registers another during the call
                // does not change the map being walked.
                mListeners.values.toList().forEach { it.onValueChangedChanged(key, oldValue, newValue) }
            }
        }
}
