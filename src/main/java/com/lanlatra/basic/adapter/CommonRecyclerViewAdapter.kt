/*
 * Runs a RecyclerView adapter over its own mutable list. setData replaces the list's contents,
 * holders are inflated from the layout that getLayoutRes gives for the view type, and binding
 * passes the item at the position to onBindItemViewHolder.
 */
package com.lanlatra.basic.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/** A list adapter whose items are laid out from [getLayoutRes] and bound in [onBindItemViewHolder]. */
abstract class CommonRecyclerViewAdapter<T> : RecyclerView.Adapter<CommonViewHolder>() {

    val data: MutableList<T> = ArrayList()

    @LayoutRes
    abstract fun getLayoutRes(viewType: Int): Int

    abstract fun onBindItemViewHolder(holder: CommonViewHolder, position: Int, item: T)

    fun setData(items: List<T>?) {
        data.clear()
        // Null just clears the list. The items are copied in, so later changes to the caller's
        // list do not reach the adapter.
        items?.let { data.addAll(it) }
        // Every row is rebound after a change, since no finer change is reported.
        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CommonViewHolder(
        LayoutInflater.from(parent.context).inflate(getLayoutRes(viewType), parent, false)
    )

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) =
        onBindItemViewHolder(holder, position, data[position])
}
