/*
 * Gives the device a stable id: the first read makes a UUID and saves it under "device_id", and
 * later reads reuse it.
 */
package com.lanlatra.basic.info

import lib.storage.kv.local.data.store.KeyValueStore
import java.util.UUID

/**
 * This device's identity: an id made on first use and kept in the KV store.
 */
class InfoManager private constructor() {

    class Info(val value: String)

    /**
     * Lazy, so the KV store is read only on first access.
     */
    val current: Info? by lazy {
        val id = KeyValueStore.getString("device_id")
            ?: UUID.randomUUID().toString().also { KeyValueStore.putString("device_id", it) }
        Info(id)
    }

    companion object {
        private val instance = InfoManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
