/*
 * Keeps one value per class in memory and notifies lifecycle-bound observers when a value is put.
 * put updates the map under a lock and writes JSON to the KV store for classes registered by
 * restore. It then dispatches on the main thread, posting there when called from another thread.
 * restore must run before any put that should be kept, since only types in persisted are written.
 * Observers are added on the main thread and removed when their owner is destroyed.
 */
package com.lanlatra.basic.global

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.lanlatra.basic.util.getDefaultGson
import lib.storage.kv.local.data.store.KeyValueStore

/**
 * App-wide values, one per class. A put reaches the observers of that class on the main thread
 * while their owner lives. Null is stored but never delivered. Classes passed to restore are also
 * kept in the KV store, so they survive a restart.
 */
class GlobalStore private constructor() {

    /**
     * Stores observers as Observer<Any> together with their onlyChanged flag, so dispatch needs no
     * type parameter.
     */
    private class Entry(val observer: GlobalState.Observer<Any>, val onlyChanged: Boolean)

    private val values = HashMap<Class<*>, Any>()

    // Touched on the main thread only.
    private val observers = HashMap<Class<*>, MutableList<Entry>>()

    /**
     * Classes whose puts are mirrored to the KV store; only restore adds to it.
     */
    private val persisted = HashSet<Class<*>>()

    private val mainHandler = Handler(Looper.getMainLooper())

    @Synchronized
    fun <T> get(type: Class<T>): T? = type.cast(values[type])

    fun <T> put(type: Class<T>, value: T?) {
        /**
         * old is the value that was replaced, or null when none was stored; dispatch compares the
         * new value against it for onlyChanged.
         */
        val old = synchronized(this) {
            if (value == null) values.remove(type) else values.put(type, value)
        }
        if (type in persisted) {
            // A null put writes an empty string, which restore reads back as no value.
            KeyValueStore.putString(keyOf(type), if (value == null) "" else getDefaultGson().toJson(value))
        }
        /**
         * A null put clears the entry without notifying anyone, so observers never receive null.
         */
        if (value == null) {
            return
        }
        /**
         * On the main thread, observers run before put returns; from another thread they run
         * later, from the posted message.
         */
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(type, value, old)
        } else {
            mainHandler.post { dispatch(type, value, old) }
        }
    }

    /** Sets [type] to the value kept for it (or none) and keeps its later puts. */
    fun <T> restore(type: Class<T>) {
        val json = KeyValueStore.getString(keyOf(type))
        synchronized(this) {
            persisted.add(type)
            // A missing or empty entry removes the value, and anything else is parsed as JSON into
            // type. No observer is notified.
            if (json.isNullOrEmpty()) values.remove(type) else values[type] = getDefaultGson().fromJson(json, type) as Any
        }
    }

    private fun keyOf(type: Class<*>) = "global_" + type.name

    private fun dispatch(type: Class<*>, value: Any, old: Any?) {
        observers[type]?.toList()?.forEach {
            // onlyChanged compares with equals, so putting an equal object skips those observers;
            // observers without the flag are called on every put.
            if (!it.onlyChanged || value != old) {
                it.observer.onChanged(value)
            }
        }
    }

    private fun <T> add(
        owner: LifecycleOwner, type: Class<T>, observer: GlobalState.Observer<T>,
        sticky: Boolean, onlyChanged: Boolean
    ) {
        // An owner that is already destroyed never sends ON_DESTROY, so its observer is not added
        // at all.
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val entry = Entry(observer as GlobalState.Observer<Any>, onlyChanged)
        observers.getOrPut(type) { ArrayList() }.add(entry)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                observers[type]?.remove(entry)
            }
        })
        if (sticky) {
            get(type)?.let { observer.onChanged(it) }
        }
    }

    companion object {

        private val instance = GlobalStore()

        @JvmStatic
        fun getInstance() = instance

        /**
         * [sticky] also delivers the current value; [onlyChanged] skips a put of a value equal to
         * the one before.
         */
        @JvmStatic
        fun <T> observe(
            owner: LifecycleOwner, type: Class<T>, observer: GlobalState.Observer<T>,
            sticky: Boolean, onlyChanged: Boolean
        ) {
            instance.add(owner, type, observer, sticky, onlyChanged)
        }

        @JvmStatic
        fun <T> observe(owner: LifecycleOwner, type: Class<T>, observer: (T) -> Unit, sticky: Boolean) {
            @Suppress("UNCHECKED_CAST")
            instance.add(owner, type, GlobalState.Observer { observer(it as T) }, sticky, false)
        }
    }
}

typealias GlobalDataManager = GlobalStore

typealias GlobalEvents = GlobalStore

typealias GlobalStates = GlobalStore

object GlobalState {

    fun interface Observer<T> {
        fun onChanged(value: T?)
    }
}

fun <T> LifecycleOwner.observeGlobalEvent(type: Class<T>, observer: (T) -> Unit) {
    GlobalStore.observe(this, type, observer, false)
}

fun <T> observeGlobalEvent(owner: LifecycleOwner, type: Class<T>, observer: (T) -> Unit, sticky: Boolean) {
    GlobalStore.observe(owner, type, observer, sticky)
}

fun <T> LifecycleOwner.observeGlobal(type: Class<T>, observer: GlobalState.Observer<T>) {
    GlobalStore.observe(this, type, observer, false, false)
}
