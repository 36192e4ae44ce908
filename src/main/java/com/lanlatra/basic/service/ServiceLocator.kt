/*
 * Maps a class to one service instance. register replaces an earlier entry for the same class, and
 * get returns null for a type never registered.
 */
package com.lanlatra.basic.service

import java.util.concurrent.ConcurrentHashMap

/**
 * Services registered by type at start-up (App) and looked up by the screens.
 */
object ServiceLocator {

    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        services[type] = service
    }

    @JvmStatic
    fun <T> get(type: Class<T>): T? = type.cast(services[type])
}
