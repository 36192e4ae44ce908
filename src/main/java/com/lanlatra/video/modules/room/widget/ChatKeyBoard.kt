/*
 * Inflates a text field and a send button into itself and tracks whether the soft keyboard is up.
 * The flag turns on when a touch on the field lifts and turns off only in hidePanel, so a keyboard
 * closed some other way still counts as shown. Send passes non-blank text to the listener and then
 * empties the field.
 */
package com.lanlatra.video.modules.room.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.lanlatra.video.modules_player.R

/**
 * The room's chat input: a text field and its send button. The soft keyboard counts as shown
 * from a tap on the field until hidePanel.
 */
class ChatKeyBoard @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    interface OnClickListener {
        fun onSendClick(content: CharSequence)
    }

    private val etInput: EditText
    private var listener: OnClickListener? = null
    private var keyboardShown = false

    init {
        LayoutInflater.from(context).inflate(R.layout.room_chat_keyboard, this, true)
        etInput = findViewById(R.id.et_chat_input)
        etInput.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) keyboardShown = true
            // Returning false leaves the touch to the field, so it still takes focus and opens the
            // keyboard.
            false
        }
        findViewById<TextView>(R.id.tv_chat_send).setOnClickListener {
            val text = etInput.text.toString()
            if (text.isNotBlank()) {
                listener?.onSendClick(text)
                // The field is cleared only after the listener returns; blank text is neither sent
                // nor cleared.
                etInput.setText("")
            }
        }
    }

    /**
     * Shares its name with View.setOnClickListener but takes this class's OnClickListener, so it
     * sets only the send callback.
     */
    fun setOnClickListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun isKeyboardShown() = keyboardShown

    /** Closes the keyboard; true if it was open. */
    fun hidePanel(): Boolean {
        // Returns false when no opening was recorded, so the caller can tell whether anything was
        // closed.
        if (!isKeyboardShown()) return false
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(etInput.windowToken, 0)
        etInput.clearFocus()
        keyboardShown = false
        return true
    }
}
