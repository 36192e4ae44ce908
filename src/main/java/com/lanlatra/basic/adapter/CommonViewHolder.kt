/*
 * Gives view holders shortcuts that find a child view by id and then set its text, image or the
 * item's click listener.
 */
package com.lanlatra.basic.adapter

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestBuilder
import com.lanlatra.basic.util.loadImage

/** A holder that reaches its views by id. */
open class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * The view is looked up on every call, with no cache. An id missing from the item throws
     * through !!, and a view of the wrong type fails the cast.
     */
    fun <T : View> getView(@IdRes id: Int): T = itemView.findViewById<T>(id)!!

    fun loadImage(@IdRes id: Int, url: String?, options: RequestBuilder<Drawable>.() -> Unit = {}) {
        // Calls the imported ImageView extension with the url and with options, which lets the
        // caller adjust the Glide request.
        getView<ImageView>(id).loadImage(url, options)
    }

    fun setText(@IdRes id: Int, text: CharSequence?) {
        getView<TextView>(id).text = text
    }

    /** Clicks on the whole item. */
    fun setOnClickListener(listener: View.OnClickListener?) {
        itemView.setOnClickListener(listener)
    }
}
