/*
 * Renders the main screen with Robolectric's native graphics at a fixed 360x640 dp xxhdpi
 * configuration. It starts the API server, lets the main looper and the network threads run for
 * about a second, and draws the window's decor view into a bitmap. It then draws the latest
 * showing dialog over it, saves a PNG and prints every visible text. The server is stopped in
 * finally, so a failure does not leave the port bound.
 */
package com.lanlatra.video.modules.index

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lanlatra.stub.api.ApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: starts the app (App, then MainActivity) against the API stand-in server on its
 * default port, writes target/main-screen.png and prints the texts on the screen. Run it with
 * mvn -B test -Dtest=AppScreenshot -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppScreenshot {

    @Test
    fun show() {
        val api = ApiServer().start(ApiServer.DEFAULT_PORT)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // A hundred rounds of idling and sleeping 10 ms give answers from network threads time
            // to be posted to the main thread; one idle alone would run only what was already
            // queued.
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            printTexts(root)
            // a dialog on top (e.g. the update offer) is a window of its own: drawn centred over it
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let {
                // Lays a translucent black wash over the screen before the dialog's own decor view
                // is drawn centred on top of it.
                canvas.drawColor(0x99000000.toInt())
                canvas.translate((root.width - it.width) / 2f, (root.height - it.height) / 2f)
                it.draw(canvas)
                printTexts(it)
            }
            File("target/main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("target/main-screen.png")
        } finally {
            api.stop()
        }
    }

    private fun printTexts(view: View) {
        // Skips views that are hidden or lie wholly off-screen, so only texts a user could see are
        // printed; children are walked depth-first, in child order.
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
