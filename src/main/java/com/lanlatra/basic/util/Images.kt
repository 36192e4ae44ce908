/*
 * Glide helpers for ImageView: load a model with an optional tweak to the request, or clear the
 * view when the url is empty.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

/** Loads [model] (a url, a File, …) into this view; [options] adjusts the request. */
fun ImageView.loadImage(model: Any?, options: RequestBuilder<Drawable>.() -> Unit = {}) {
    // options runs on the builder before into, so it can add placeholders or transforms.
    Glide.with(this).load(model).apply(options).into(this)
}

@JvmName("loadImageInto")
fun loadImage(view: ImageView, url: String?, options: RequestBuilder<Drawable>.() -> Unit = {}) =
    view.loadImage(url, options)

fun ImageView.displayImage(url: String?) = loadImage(url)

/** Shows the image at [url]; an empty url clears the view. */
fun ImageView.setImageUrl(url: String?) {
    if (url.isNullOrEmpty()) {
        // Clearing first cancels a pending load that would otherwise fill the emptied view.
        Glide.with(this).clear(this)
        setImageDrawable(null)
    } else {
        loadImage(url)
    }
}

/** The drawable shown while an image loads. */
fun Context.placeholderDrawable(): Drawable = ColorDrawable(Color.LTGRAY)
