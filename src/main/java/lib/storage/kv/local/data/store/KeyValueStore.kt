/*
 * Every call goes to MMKV's default instance, so MMKV must be initialized before first use. Keys
 * are used exactly as given, and getString returns null for an absent key.
 */
package lib.storage.kv.local.data.store

import com.tencent.mmkv.MMKV

/**
 * The app's key-value store, kept in MMKV's default instance.
 */
object KeyValueStore {

    @JvmStatic
    fun putInt(key: String, value: Int) = MMKV.defaultMMKV().encode(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = MMKV.defaultMMKV().encode(key, value)

    @JvmStatic
    fun getString(key: String): String? = MMKV.defaultMMKV().decodeString(key)
}
