/*
 * Keeps at most one LoginAuthLifecycleCallback registered through this flag. The first register
 * call creates it, later calls update the live instance, and the callback resets the flag when
 * LoginAuthActivity is destroyed. JvmName exposes these functions to Java under this name.
 */
@file:JvmName("LoginAuthLifecycleManager")

package com.lanlatra.video.login.util

import android.app.Activity
import com.lanlatra.basic.util.dayNightEnabled
import java.lang.ref.WeakReference

private var registered = false
private var callbackRef: WeakReference<LoginAuthLifecycleCallback>? = null

fun setCallbackRef(ref: WeakReference<LoginAuthLifecycleCallback>?) {
    callbackRef = ref
}

fun setRegistered(value: Boolean) {
    registered = value
}

fun Activity.register(config: BaseOneKeyLoginPage) {
    if (!registered) {
        registered = true
        application.registerActivityLifecycleCallbacks(
            LoginAuthLifecycleCallback(
                dayNightEnabled,
                config::class.java
            )
        )
    } else callbackRef?.get()?.apply {
        dayNightEnabled = this@register.dayNightEnabled
        configType = config::class.java
    }
}
