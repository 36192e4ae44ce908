package com.lanlatra.video.feature.account.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.video.modules_user.R

/**
 * A list with a load-more footer under its rows: when the footer comes into view it asks for the
 * next page, once, until the page arrives (loadComplete), fails (tap to retry) or was the last.
 */
abstract class LoadMoreAdapter<T>(@LayoutRes private val itemLayout: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    protected val data = mutableListOf<T>()
    private var onLoadMore: (() -> Unit)? = null
    private val footer = Footer()

    inner class Footer {
        /** Set by the list itself while a page loads, so it is not redrawn then. */
        internal var state = COMPLETE

        private fun show(value: Int) {
            state = value
            if (data.isNotEmpty()) notifyItemChanged(data.size)
        }

        fun loadComplete() = show(COMPLETE)
        fun loadNoMore() = show(END)
        fun loadFailed() = show(FAIL)
        fun reset() = loadComplete()
        fun loadMoreComplete() = loadComplete()
        fun loadMoreEnd() = loadNoMore()
        fun loadMoreFail() = loadFailed()
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setOnLoadMoreListener(listener: () -> Unit) {
        onLoadMore = listener
    }

    fun getLoadMoreFooter() = footer

    fun loadMoreHelper() = footer

    fun isEmpty() = data.isEmpty()

    fun isDataEmpty() = data.isEmpty()

    fun addAll(list: List<T>) = addData(list)

    fun addData(list: List<T>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun replaceData(list: List<T>) {
        data.clear()
        addData(list)
    }

    fun clear() {
        data.clear()
        notifyDataSetChanged()
    }

    protected abstract fun bind(view: View, item: T, position: Int)

    override fun getItemCount() = if (data.isEmpty()) 0 else data.size + 1

    override fun getItemViewType(position: Int) = if (position < data.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        Holder(LayoutInflater.from(parent.context)
            .inflate(if (viewType == 0) itemLayout else R.layout.item_load_more_footer, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (position < data.size) {
            bind(holder.itemView, data[position], position)
            return
        }
        val text = holder.itemView.findViewById<TextView>(R.id.tv_load_more)
        text.text = when (footer.state) {
            END -> "没有更多了"
            FAIL -> "加载失败，点击重试"
            else -> "加载中…"
        }
        text.setOnClickListener {
            if (footer.state == FAIL) {
                requestMore(holder.itemView)
                text.text = "加载中…"
            }
        }
        if (footer.state == COMPLETE) requestMore(holder.itemView)
    }

    private fun requestMore(view: View) {
        footer.state = LOADING
        view.post { onLoadMore?.invoke() }
    }

    companion object {
        private const val COMPLETE = 0
        private const val LOADING = 1
        private const val END = 2
        private const val FAIL = 3
    }
}
