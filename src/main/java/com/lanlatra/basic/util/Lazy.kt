/*
 * Lazy delegates without locking; if read from two threads at once, the initializer may run twice.
 */
package com.lanlatra.basic.util

/** A lazy value for main-thread use, without synchronisation. */
fun <T> unsafeLazy(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

fun <T> simpleLazy(initializer: () -> T): Lazy<T> = unsafeLazy(initializer)
