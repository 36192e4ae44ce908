/*
 * FrameLayout receives the context stored by setContext if it can still be reached, and otherwise
 * the inflating context. The stored context is held through a WeakReference, so an activity that
 * has been collected silently falls back to the inflating one. setContext must run before
 * inflation for it to take effect.
 */
package com.lanlatra.video.modules.user.onekey.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import java.lang.ref.WeakReference

/**
 * Root of the auth page's own layouts: the SDK inflates them with its page's context, so they take
 * the theme and skin of the activity stored by setContext instead.
 */
class AuthFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(host(context), attrs) {

    companion object {
        private var contextRef: WeakReference<Context>? = null

        @JvmStatic
        fun setContext(context: Context) {
            contextRef = WeakReference(context)
        }

        private fun host(context: Context) = contextRef?.get() ?: context
    }
}
