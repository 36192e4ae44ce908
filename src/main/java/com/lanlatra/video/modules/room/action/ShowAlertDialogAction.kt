/*
 * Shows an alert on the transparent page with the message from its arg. The page finishes when the
 * alert is dismissed by any means, including back. An arg of another type, or null, shows no
 * message.
 */
package com.lanlatra.video.modules.room.action

import android.app.AlertDialog
import android.os.Parcelable

/**
 * Shows an alert with the arg's message; closing it closes the transparent page.
 */
class ShowAlertDialogAction : TransparentAction {
    override fun run(activity: TransparentActivity, arg: Parcelable?) {
        AlertDialog.Builder(activity)
            .setMessage((arg as? ShowAlertDialogActionArg)?.getMessage())
            .setPositiveButton("知道了", null)
            .setOnDismissListener { activity.finish() }
            .show()
    }
}
