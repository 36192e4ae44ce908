/*
 * Builds its views in onCreate, which runs on the first show, so the title and both click
 * callbacks must be set before show to take effect. Confirm and cancel only call the callbacks.
 * Dismissing and checking the password are left to the caller, which reads getPassword and calls
 * showError when the password is wrong.
 */
package com.lanlatra.video.modules.room.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.TextView
import com.lanlatra.video.modules_player.R

/**
 * Asks the master for the private room's password; the error line shakes on a wrong one.
 */
class PrivatePasswordDialog(context: Context) : Dialog(context) {

    private var title: String? = null
    private var onConfirm: (() -> Unit)? = null
    private var onCancel: (() -> Unit)? = null
    /**
     * Because these are lateinit, getPassword and showError throw until onCreate has run, which
     * happens on the first show.
     */
    private lateinit var etPassword: EditText
    private lateinit var tvError: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_private_password)
        etPassword = findViewById(R.id.et_room_password)
        tvError = findViewById(R.id.tv_room_password_error)
        findViewById<TextView>(R.id.tv_room_password_title).text = title
        findViewById<View>(R.id.tv_room_password_confirm).setOnClickListener { onConfirm?.invoke() }
        findViewById<View>(R.id.tv_room_password_cancel).setOnClickListener { onCancel?.invoke() }
    }

    fun setDialogTitle(title: String) {
        this.title = title
    }

    fun setOnConfirmClickListener(listener: () -> Unit) {
        onConfirm = listener
    }

    fun setOnCancelClickListener(listener: () -> Unit) {
        onCancel = listener
    }

    fun getPassword() = etPassword.text.toString()

    /**
     * Sets the message in either case. The shake plays only when the line is shown, so hiding it
     * never animates.
     */
    fun showError(show: Boolean, message: String) {
        tvError.text = message
        tvError.visibility = if (show) View.VISIBLE else View.GONE
        if (show) tvError.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_player_room_password_shake))
    }
}
