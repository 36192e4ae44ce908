/*
 * A horizontal bar with three children: a back label, a title that takes the remaining weight, and
 * a fixed-width spacer on the right. The title is read from android:text when the bar is built,
 * and setTitle replaces it later.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.dueeeke.videoplayer.util.PlayerUtils
import com.lanlatra.basic.util.dipToPx

/** A title bar: a back button that closes the screen, and the title (android:text in XML). */
class DefaultTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val titleView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = context.dipToPx(48f)
        val back = TextView(context).apply {
            text = "返回"
            setTextColor(Color.DKGRAY)
            gravity = Gravity.CENTER
            val padding = context.dipToPx(12f)
            setPadding(padding, 0, padding, 0)
            // The tap goes to the activity that the player utility finds from this context, and
            // nothing happens when the lookup gives null.
            setOnClickListener { PlayerUtils.scanForActivity(context)?.onBackPressed() }
        }
        addView(back, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        titleView.setTextColor(Color.BLACK)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        titleView.gravity = Gravity.CENTER
        // Width 0 with weight 1 gives the title all the room left over by the back label and the
        // spacer.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        // as wide as the back button, so that the title stays centered
        addView(android.view.View(context), LayoutParams(context.dipToPx(56f), 0))
        val attributes = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
        titleView.text = attributes.getText(0)
        // The TypedArray has to be recycled, and getText gives null when the attribute is absent,
        // which leaves the title empty.
        attributes.recycle()
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }
}
