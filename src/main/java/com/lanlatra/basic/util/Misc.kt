/*
 * Shared helpers: one Gson instance, client info, an Rx fallback, AES encryption and a cache
 * directory.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.os.Build
import android.util.Base64
import com.google.gson.Gson
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import com.lanlatra.basic.app.App
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Built on first use and shared, among others, by GlobalStore and EncryptUtils.
 */
private val gson by lazy { Gson() }

fun getDefaultGson(): Gson = gson

/** App version and device, to tell the client in messages shown to the user. */
fun getClientInfo(context: Context): String =
    "${AppInfoUtils.getVersionName(context)}/${Build.MODEL}/${Build.VERSION.RELEASE}"

/** Something that can be cancelled. */
typealias Disposable = app.util.Cancelable

object RxUtils {

    /** The source, or [fallback] as its one item when it fails. */
    @JvmStatic
    fun <T : Any> withFallback(source: Observable<T>, fallback: T): ObservableSource<T> =
        source.onErrorReturnItem(fallback)
}

object EncryptUtils {

    /** [value] as JSON, AES-encrypted with [key] (padded or cut to 16 bytes), in Base64. */
    @JvmStatic
    fun encrypt(value: Any, key: String): String {
        // A String is encrypted as it is, not JSON-quoted, and any other value goes through Gson
        // first.
        val json = value as? String ?: getDefaultGson().toJson(value)
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // copyOf(16) pads a shorter key with zero bytes and cuts a longer one, so keys that differ
        // only after byte 16 encrypt alike.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray().copyOf(16), "AES"))
        // NO_WRAP keeps the output on one line.
        return Base64.encodeToString(cipher.doFinal(json.toByteArray()), Base64.NO_WRAP)
    }
}

object FileDirs {

    /** Where compressed images are written (created on demand). */
    @JvmStatic
    fun getCompressDir(): File = File(App.getInstance().cacheDir, "compress").apply { mkdirs() }
}
