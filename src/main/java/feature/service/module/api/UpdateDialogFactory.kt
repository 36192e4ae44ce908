/*
 * The factory may return null, and then there is no dialog to drive. Otherwise the returned dialog
 * receives the downloading flag, the progress and any error message, and dismiss closes it.
 */
package feature.service.module.api

import android.content.Context
import com.azhon.appupdate.b.b

/**
 * Shows the update dialog; its download reports to listener, and onDismiss runs when it closes.
 */
interface UpdateDialogFactory {
    fun create(
        context: Context,
        force: Boolean,
        url: String,
        description: String,
        listener: b,
        onDismiss: () -> Unit
    ): UpdateProgressDialog?

    interface UpdateProgressDialog {
        fun setDownloading(downloading: Boolean)

        fun setProgress(progress: Int)

        fun showError(message: String)

        fun dismiss()
    }
}
