/*
 * Keeps a list of Item tabs, each a separately inflated view with a normal and selected icon, a
 * title and a badge. build lays the tabs out with equal weight and wires their clicks.
 * setSelectedIndex records the index and switches each item's icon and title state. Items must be
 * added before build, and clearItems leaves the stored index as it was.
 */
package com.lanlatra.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlatra.video.modules_index.R

/**
 * The home screen's bottom tabs. A tap runs the tab's own listener, then asks the selection
 * listener, which returns true to take the selection.
 */
class BottomNavBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val items = mutableListOf<Item>()
    /**
     * Survives clearItems and rebuilds, so build applies it again to the new items. An index past
     * the end leaves no tab selected.
     */
    private var selectedIndex = 0
    private var onSelectedChanged: ((Int) -> Boolean)? = null

    fun addItem(item: Item) {
        items.add(item)
    }

    /** Lays out the added tabs, keeping the selected index. */
    fun build() {
        removeAllViews()
        items.forEachIndexed { index, item ->
            addView(item.view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            item.view.setOnClickListener {
                item.onTabClick?.invoke()
                // A missing listener counts as accepting, so only an explicit false keeps the old
                // selection. Example: if the listener returns false for index 2, tab 2's own click
                // still runs but the bar stays on the current tab.
                if (onSelectedChanged?.invoke(index) != false) setSelectedIndex(index)
            }
        }
        setSelectedIndex(selectedIndex)
    }

    fun clearItems() {
        items.clear()
        removeAllViews()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        items.forEachIndexed { i, item -> item.setSelected(i == index) }
    }

    fun setOnSelectedChangedListener(listener: (Int) -> Boolean) {
        onSelectedChanged = listener
    }

    fun showBadge(index: Int, count: Int) {
        items.getOrNull(index)?.badge?.apply {
            // Example: 5 → "5" and 150 → "99+". A count of 0 still shows "0", so only hideBadge
            // removes the badge.
            text = if (count > 99) "99+" else count.toString()
            visibility = View.VISIBLE
        }
    }

    fun hideBadge(index: Int) {
        items.getOrNull(index)?.badge?.visibility = View.GONE
    }

    class Item(context: Context) {
        /**
         * Inflated without a parent; build adds it with weighted LayoutParams.
         */
        internal val view: View = LayoutInflater.from(context).inflate(R.layout.item_bottom_nav_bar, null)
        private val icon: ImageView = view.findViewById(R.id.iv_tab_icon)
        private val title: TextView = view.findViewById(R.id.tv_tab_title)
        internal val badge: TextView = view.findViewById(R.id.tv_tab_badge)
        private var normalIcon = 0
        private var selectedIcon = 0
        internal var onTabClick: (() -> Unit)? = null

        fun setTitleRes(res: Int) {
            title.setText(res)
        }

        fun setIconRes(normal: Int, selected: Int) {
            normalIcon = normal
            selectedIcon = selected
            icon.setImageResource(normal)
        }

        fun setOnTabClickListener(listener: () -> Unit) {
            onTabClick = listener
        }

        internal fun setSelected(selected: Boolean) {
            icon.setImageResource(if (selected) selectedIcon else normalIcon)
            title.isSelected = selected
        }
    }
}
