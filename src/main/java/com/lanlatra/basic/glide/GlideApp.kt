/*
 * Gives one static entry point that forwards to Glide.with for a view.
 */
package com.lanlatra.basic.glide

import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

/**
 * The app's Glide entry (what Glide's annotation processor would generate), over Glide itself.
 */
object GlideApp {

    @JvmStatic
    fun with(view: View): RequestManager = Glide.with(view)
}
