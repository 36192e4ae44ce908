/*
 * Tracks every dialog passed to show in a weak set, so a dialog that is no longer referenced
 * elsewhere drops out without being removed.
 */
package com.lanlatra.basic.dialog

import android.app.Dialog
import com.dueeeke.videoplayer.util.PlayerUtils
import java.util.Collections
import java.util.WeakHashMap

/** Shows dialogs and tells whether one of a kind is on screen. */
object DialogManager {

    private val dialogs: MutableSet<Dialog> = Collections.newSetFromMap(WeakHashMap())

    /** A dialog left behind by a destroyed page does not count. */
    @JvmStatic
    fun isShowing(type: Class<*>): Boolean = dialogs.any {
        // Counts a dialog only if it is of the class, is on screen and its activity is not
        // destroyed; when no activity is found, that last check passes.
        type.isInstance(it) && it.isShowing && PlayerUtils.scanForActivity(it.context)?.isDestroyed != true
    }

    @JvmStatic
    fun show(dialog: Dialog) {
        dialogs.add(dialog)
        dialog.showSafely()
    }
}

/** Shows the dialog unless its activity is finishing or gone; true if shown. */
fun Dialog.showSafely(): Boolean {
    val activity = PlayerUtils.scanForActivity(context)
    // When no activity can be found from the context, the dialog is still shown.
    if (activity != null && (activity.isFinishing || activity.isDestroyed)) return false
    show()
    return true
}
