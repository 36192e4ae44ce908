/*
 * Small view subclasses. The Common and Simple classes add nothing to their bases, and each of the
 * others keeps one piece of state: SwitchButton its listener, LoadableButton the text it replaced,
 * ClearableEditText its clear mark, and Star the user-change callback.
 */
package com.lanlatra.basic.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Parcelable
import android.text.Editable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRatingBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.util.SimpleTextWatcher
import com.lanlatra.basic.util.dipToPx

open class CommonTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

open class SimpleTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs)

open class CommonLinearLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs)

/** A RecyclerView that lays out as a vertical list unless given another LayoutManager. */
open class BaseRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs) {
    init {
        // RecyclerView's constructor has already applied any app:layoutManager from XML, so only a
        // view without one gets the vertical list.
        if (layoutManager == null) layoutManager = LinearLayoutManager(context)
    }
}

/** A switch whose state can also be set without telling its listener. */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwitchCompat(context, attrs) {

    /**
     * A copy of the listener, because CompoundButton has no getter to restore it from after
     * detaching.
     */
    private var listener: CompoundButton.OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        this.listener = listener
        super.setOnCheckedChangeListener(listener)
    }

    fun setCheckedNoEvent(checked: Boolean) {
        // Detach, set, then reattach: isChecked calls the listener when the state changes, and
        // here the listener is null at that moment.
        super.setOnCheckedChangeListener(null)
        isChecked = checked
        super.setOnCheckedChangeListener(listener)
    }

    /** A restored state is set without telling the listener, like [setCheckedNoEvent]. */
    override fun onRestoreInstanceState(state: Parcelable?) {
        // CompoundButton restores the checked state through setChecked, which would otherwise call
        // the listener.
        super.setOnCheckedChangeListener(null)
        super.onRestoreInstanceState(state)
        super.setOnCheckedChangeListener(listener)
    }
}

/** A text button that shows it is busy between [startLoading] and [stopLoading]. */
class LoadableButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var textBeforeLoading: CharSequence? = null

    /**
     * The saved text also serves as the flag, so calling startLoading twice keeps the first text,
     * and stopLoading without a start does nothing.
     */
    val isLoading get() = textBeforeLoading != null

    fun startLoading() {
        if (isLoading) return
        textBeforeLoading = text
        // Disabled while loading, so taps during that time perform no click.
        isEnabled = false
        text = "加载中…"
    }

    fun stopLoading() {
        val before = textBeforeLoading ?: return
        textBeforeLoading = null
        text = before
        isEnabled = true
    }
}

/** An EditText with a clear mark at its end while it holds text; tapping the mark empties it. */
class ClearableEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val clearMark = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(Color.LTGRAY)
        val size = context.dipToPx(16f)
        setSize(size, size)
        // setCompoundDrawables uses the drawable's own bounds, so without setBounds the mark would
        // have empty bounds and not show.
        setBounds(0, 0, size, size)
    }

    init {
        addTextChangedListener(object : SimpleTextWatcher() {
            // Every edit, including the setText("") that a tap on the mark makes, updates the
            // mark.
            override fun afterTextChanged(s: Editable?) = updateClearMark()
        })
        // Sets the mark for any text present at construction; clearMark is initialized above,
        // before this block runs.
        updateClearMark()
    }

    private fun updateClearMark() {
        val drawables = compoundDrawables
        // Only the end drawable changes, and start, top and bottom are passed back as they were.
        setCompoundDrawables(drawables[0], drawables[1], if (text.isNullOrEmpty()) null else clearMark, drawables[3])
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The mark's column is everything right of width minus totalPaddingRight, so width 400
        // with totalPaddingRight 60 takes taps at x 340 and beyond.
        if (event.action == MotionEvent.ACTION_UP && compoundDrawables[2] != null &&
            event.x >= width - totalPaddingRight
        ) {
            setText("")
            // Only the UP is consumed here, and DOWN and MOVE went through super as usual.
            return true
        }
        return super.onTouchEvent(event)
    }
}

/** Star rating; the user's change is reported to [setStarChangeLister]. */
class Star @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatRatingBar(context, attrs) {

    private var starChangeListener: ((Float) -> Unit)? = null

    init {
        // fromUser is false for a rating set in code, so setMark never reaches the callback.
        setOnRatingBarChangeListener { _: RatingBar, rating: Float, fromUser: Boolean ->
            if (fromUser) starChangeListener?.invoke(rating)
        }
    }

    fun setStarChangeLister(listener: (Float) -> Unit) {
        starChangeListener = listener
    }

    fun setMark(mark: Float) {
        rating = mark
    }
}
