package com.lanlatra.basic.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import java.util.Collections
import java.util.WeakHashMap

/** Shows dialogs and tells whether one of a kind is on screen. */
object DialogManager {

    private val dialogs: MutableSet<Dialog> = Collections.newSetFromMap(WeakHashMap())

    @JvmStatic
    fun isShowing(type: Class<*>): Boolean = dialogs.any { type.isInstance(it) && it.isShowing }

    @JvmStatic
    fun show(dialog: Dialog) {
        dialogs.add(dialog)
        dialog.showSafely()
    }
}

/** Shows the dialog unless its activity is finishing or gone; true if shown. */
fun Dialog.showSafely(): Boolean {
    var context = context
    while (context !is Activity && context is ContextWrapper) context = context.baseContext
    if (context is Activity && (context.isFinishing || context.isDestroyed)) return false
    show()
    return true
}
