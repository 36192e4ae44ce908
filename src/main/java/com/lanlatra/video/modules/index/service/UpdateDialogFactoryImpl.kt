/*
 * Shows an update prompt and downloads the package itself with OkHttp. create builds the dialog,
 * wires onDismiss and shows it. The update button calls download, which streams the response into
 * the cache dir on OkHttp's thread and posts every progress, success and failure call to the main
 * thread. setDownloading, setProgress and showError let the caller drive the button, the bar and
 * the error text. In a forced update, back and outside taps do nothing and the later button is
 * hidden.
 */
package com.lanlatra.video.modules.index.service

import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.azhon.appupdate.b.b
import com.lanlatra.video.modules_index.R
import feature.service.module.api.UpdateDialogFactory
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * The update dialog: description, 立即更新 downloads the package from url into the cache dir and
 * reports to the listener; a forced update cannot be put off or cancelled.
 */
class UpdateDialogFactoryImpl : UpdateDialogFactory {

    override fun create(
        context: Context, force: Boolean, url: String, description: String, listener: b, onDismiss: () -> Unit
    ): UpdateDialogFactory.UpdateProgressDialog = UpdateDialog(context, force, url, description, listener).apply {
        // Cancelling a Dialog also dismisses it, so onDismiss runs whether the user puts the
        // update off or the caller dismisses the dialog.
        setOnDismissListener { onDismiss() }
        show()
    }

    private class UpdateDialog(
        context: Context, force: Boolean, val url: String, description: String, val listener: b
    ) : Dialog(context), UpdateDialogFactory.UpdateProgressDialog {
        /**
         * OkHttp runs its callbacks on its own threads, so every listener call is posted through
         * this handler to the main thread.
         */
        private val main = Handler(Looper.getMainLooper())
        private var call: Call? = null
        private val progressBar: ProgressBar
        private val errorText: TextView
        private val updateButton: TextView

        init {
            setContentView(R.layout.dialog_index_update)
            setCancelable(!force)
            findViewById<TextView>(R.id.tv_update_desc).text = description
            progressBar = findViewById(R.id.pb_update)
            errorText = findViewById(R.id.tv_update_error)
            updateButton = findViewById(R.id.tv_update)
            updateButton.setOnClickListener { download() }
            findViewById<View>(R.id.tv_update_later).apply {
                visibility = if (force) View.GONE else View.VISIBLE
                setOnClickListener { cancel() }
            }
            // Cancelling the dialog aborts the download in flight; the failure that follows
            // reaches onFailure with isCanceled set.
            setOnCancelListener { call?.cancel() }
        }

        private fun download() {
            errorText.visibility = View.GONE
            listener.start()
            // The name is fixed, so each download overwrites the previous package.
            val file = File(context.cacheDir, "update.apk")
            call = OkHttpClient().newCall(Request.Builder().url(url).build()).apply {
                enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        // A cancelled call goes to listener.cancel; any other failure hands the
                        // exception to listener.q.
                        main.post { if (call.isCanceled) listener.cancel() else listener.q(e) }
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            response.use { save(it, file) }
                            main.post { listener.S(file) }
                        } catch (e: IOException) {
                            // Errors while saving, including a read cut short by a cancel, take
                            // the same path as a network failure.
                            onFailure(call, e)
                        }
                    }
                })
            }
        }

        private fun save(response: Response, file: File) {
            // A non-2xx status becomes an IOException such as "HTTP 404", so it ends in onFailure
            // instead of being saved as the package.
            if (!response.isSuccessful) throw IOException("HTTP " + response.code())
            val body = response.body()!!
            // OkHttp gives -1 when the length is unknown, and total is passed on as it is.
            val total = body.contentLength().toInt()
            var current = 0
            body.byteStream().use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        current += n
                        // Copied to a val because the posted lambda runs later and must see this
                        // chunk's count, not whatever the var holds by then. A 20,000-byte body
                        // read as 8192, 8192 and 3616 bytes posts done = 8192, 16384 and 20000.
                        val done = current
                        main.post { listener.g2(total, done) }
                    }
                }
            }
        }

        override fun setDownloading(downloading: Boolean) {
            updateButton.isEnabled = !downloading
            progressBar.visibility = if (downloading) View.VISIBLE else View.GONE
        }

        override fun setProgress(progress: Int) {
            progressBar.progress = progress
        }

        override fun showError(message: String) {
            // Leaving the downloading state re-enables the button, so the user can tap it again to
            // retry.
            setDownloading(false)
            errorText.text = message
            errorText.visibility = View.VISIBLE
        }
    }
}
