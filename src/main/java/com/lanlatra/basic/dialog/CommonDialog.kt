/*
 * Builds a confirm dialog in code, with no layout file: a rounded white card holding a title, a
 * message hidden until set, and a right-aligned row with a cancel button and a confirm button.
 * Both buttons dismiss the dialog by default. The click setters replace that default, so a
 * replacement listener must dismiss the dialog itself if the dialog should close. The paired
 * setter names are aliases for the same two listeners.
 */
package com.lanlatra.basic.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.lanlatra.basic.util.dipToPx

/** The confirm dialog under its other name. */
typealias ConfirmDialog = CommonDialog

/** A dialog with a title, an optional message and a cancel and a confirm button. */
open class CommonDialog(context: Context) : Dialog(context) {

    /**
     * Property initialisers run before init, so the views exist when init adds them; text() can
     * use context because the Dialog constructor has already set it.
     */
    private val titleView = text(17f, Color.BLACK)
    private val messageView = text(14f, Color.DKGRAY)
    private val cancelButton = text(15f, Color.DKGRAY).apply { text = "取消" }
    private val confirmButton = text(15f, Color.rgb(0, 120, 215)).apply { text = "确定" }

    init {
        // Must run before setContentView; the window title is dropped because titleView shows the
        // title instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = context.dipToPx(16f)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // With 16dp padding the bottom gets 8dp, and the buttons add their own 8dp of vertical
            // padding.
            setPadding(padding, padding, padding, padding / 2)
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = context.dipToPx(8f).toFloat()
            }
            minimumWidth = context.dipToPx(260f)
        }
        root.addView(titleView)
        root.addView(messageView)
        val buttons = LinearLayout(context).apply { gravity = Gravity.END }
        buttons.addView(cancelButton)
        buttons.addView(confirmButton)
        root.addView(buttons)
        for (button in arrayOf(cancelButton, confirmButton)) {
            button.setPadding(padding, padding / 2, padding, padding / 2)
            // A view holds only one click listener, so the click setters overwrite this dismiss.
            button.setOnClickListener { dismiss() }
        }
        messageView.visibility = View.GONE
        setContentView(root)
        // A transparent window lets the card's rounded corners show.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
    }

    private fun text(sp: Float, color: Int) = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp)
        setTextColor(color)
    }

    /**
     * Writes into titleView, because the window title was removed in init.
     */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    override fun setTitle(@StringRes titleId: Int) {
        titleView.setText(titleId)
    }

    /** The message; null or empty hides it. */
    fun setMessage(message: CharSequence?) {
        messageView.text = message
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setCancelText(text: CharSequence) {
        cancelButton.text = text
    }

    fun setConfirmText(text: CharSequence) {
        confirmButton.text = text
    }

    /** Replaces the cancel button's default (dismiss). */
    fun setOnCancelClickListener(listener: View.OnClickListener) = cancelButton.setOnClickListener(listener)

    /** Replaces the confirm button's default (dismiss). */
    fun setOnConfirmClickListener(listener: View.OnClickListener) = confirmButton.setOnClickListener(listener)

    fun setCancelClickListener(listener: View.OnClickListener) = setOnCancelClickListener(listener)

    fun setConfirmClickListener(listener: View.OnClickListener) = setOnConfirmClickListener(listener)
}
