/*
 * Bottom sheet for choosing an avatar source; a choice is reported through onPick with its code
 * once the dialog closes.
 */
package com.lanlatra.video.account.user.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.ViewGroup
import com.lanlatra.video.modules_user.R

/**
 * 头像来源: "拍照" picks 1, "从相册选择" picks 2; either closes the sheet, as does "取消".
 */
class PhotoSourceDialog(activity: Activity, private val onPick: (Int) -> Unit) : Dialog(activity) {

    init {
        setContentView(R.layout.dialog_photo_source)
        // On a Dialog, window is nullable; the sheet is pinned to the bottom at full width and
        // content height.
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        findViewById<android.view.View>(R.id.tv_take_photo).setOnClickListener { pick(1) }
        findViewById<android.view.View>(R.id.tv_album).setOnClickListener { pick(2) }
        findViewById<android.view.View>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    private fun pick(source: Int) {
        // dismiss runs before onPick, so a callback that opens another screen starts with the
        // sheet already closing.
        dismiss()
        onPick(source)
    }
}
