/*
 * List helpers that tolerate a null list.
 */
package com.lanlatra.basic.util

/**
 * Returns null for a null list or an index out of range, such as -1 or size.
 */
fun <T> List<T>?.safeGet(index: Int): T? = this?.getOrNull(index)

@JvmName("safeGetIn")
fun <T> safeGet(list: List<T>?, index: Int): T? = list.safeGet(index)

/** Removes the first element matching [predicate]; true if one was removed. */
fun <T> MutableList<T>.removeFirstMatching(predicate: (T) -> Boolean): Boolean {
    // Only the first match is removed, and later matches stay.
    val index = indexOfFirst(predicate)
    if (index < 0) return false
    removeAt(index)
    return true
}
