/*
 * A FrameLayout that stacks status pages over its content rather than hiding the content. Each
 * page is built on its first show call and added as a full-size child, and after that it is only
 * toggled: show makes the chosen page visible, hides the others and brings it to the front, while
 * the content underneath is never touched.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Shows its content, or a loading, empty or error page over it. The content is what it wraps
 * ([wrap]) or its children from XML; the status pages are built when first shown.
 */
class StatusLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        const val STATUS_CONTENT = 0
        const val STATUS_LOADING = 1
        const val STATUS_EMPTY = 2
        const val STATUS_ERROR = 3

        /** Puts a StatusLayout in [view]'s place (same index and LayoutParams), holding the view. */
        @JvmStatic
        fun wrap(view: View): StatusLayout {
            val layout = StatusLayout(view.context)
            val parent = view.parent as? ViewGroup
            if (parent != null) {
                val index = parent.indexOfChild(view)
                val params = view.layoutParams
                // The view is removed before it is added to the new layout, because a view that
                // still has a parent cannot be added elsewhere; the layout takes the old index and
                // params, so the parent's arrangement does not change.
                parent.removeViewAt(index)
                parent.addView(layout, index, params)
            }
            layout.addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            return layout
        }

        @JvmStatic
        fun createDefaultStatusLayout(view: View): StatusLayout = wrap(view)
    }

    /** One of the STATUS_ constants; 0 is the content. */
    var status = STATUS_CONTENT
        private set

    private var loadingPage: View? = null
    private var emptyPage: View? = null
    private var errorPage: View? = null
    /**
     * Made once and kept as the error page's text, so each showError only changes that text.
     */
    private val errorText by lazy(LazyThreadSafetyMode.NONE) { pageText("") }
    private var retryListener: ((View) -> Unit)? = null

    /** Called when the error page is tapped. */
    fun setRetryOnClickListener(listener: (View) -> Unit) {
        retryListener = listener
    }

    fun showContent() = show(STATUS_CONTENT, null)

    fun showLoading() = show(STATUS_LOADING, loadingPage ?: addPage(ProgressBar(context)).also { loadingPage = it })

    fun showEmpty() = show(STATUS_EMPTY, emptyPage ?: addPage(pageText("暂无数据")).also { emptyPage = it })

    fun showError() = showError(null)

    /** The error page; [data] is shown as its text when it is a text. */
    fun showError(data: Any?) {
        val page = errorPage ?: addPage(errorText).also {
            // The listener is read at tap time, so a listener set after the page was built still
            // works.
            it.setOnClickListener { v -> retryListener?.invoke(v) }
            errorPage = it
        }
        // Data that is not text, or is empty, shows the fixed text, so showError("timeout") shows
        // timeout and showError(404) does not.
        errorText.text = (data as? CharSequence)?.takeIf { it.isNotEmpty() } ?: "加载失败，点击重试"
        show(STATUS_ERROR, page)
    }

    private fun show(status: Int, page: View?) {
        this.status = status
        for (view in listOf(loadingPage, emptyPage, errorPage)) {
            // With page null, as for showContent, every page that has been built is hidden.
            view?.visibility = if (view === page) View.VISIBLE else View.GONE
        }
        // bringToFront moves the page to the last child, so it draws over the content and over any
        // views added after it.
        page?.bringToFront()
    }

    private fun pageText(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextColor(Color.DKGRAY)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    /** A page covers the content: centered on an opaque background that takes the touches. */
    private fun addPage(view: View): View {
        val page = FrameLayout(context)
        val background = TypedValue()
        // The theme's colorBackground is used only when it resolves to a color int, and a drawable
        // or a missing attribute falls back to white.
        val opaque = context.theme.resolveAttribute(android.R.attr.colorBackground, background, true) &&
            background.type >= TypedValue.TYPE_FIRST_COLOR_INT && background.type <= TypedValue.TYPE_LAST_COLOR_INT
        page.setBackgroundColor(if (opaque) background.data else Color.WHITE)
        // Being clickable, the page consumes touches, so the content underneath does not receive
        // them.
        page.isClickable = true
        page.addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        return page
    }
}
