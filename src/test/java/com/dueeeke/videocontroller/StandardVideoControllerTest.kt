/*
 * Drives a StandardVideoController attached to a VideoView in a Robolectric activity. The main
 * looper is advanced by hand, so playback, animations and touch timeouts move only when idle is
 * called. It checks locking and the back key, the hold-for-triple-speed gesture, and the loading
 * panel with its download speed. It also checks formatSpeed's text and the fast-forward arrow's
 * drawing and animation lifecycle. setUp attaches the controller before the view goes on screen
 * and the url is set.
 */
package com.dueeeke.videocontroller

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.dueeeke.videocontroller.widget.VideoFastForwardBackArrow
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.util.DensityUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StandardVideoControllerTest {

    private lateinit var activity: Activity
    private lateinit var videoView: VideoView<AbstractPlayer>
    private lateinit var controller: StandardVideoController

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        videoView = VideoView(activity)
        controller = StandardVideoController(activity)
        videoView.setVideoController(controller)
        activity.setContentView(videoView)
        videoView.setUrl("http://127.0.0.1:18080/video/1.m3u8")
    }

    /**
     * Advances the main looper's clock by ms, running everything posted for that span.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun play() {
        videoView.start()
        idle(600)
        // Fails early if 600 ms of looper time did not reach state 3, so later checks never run on
        // a player that has not got there.
        assertEquals(3, videoView.currentPlayState)
    }

    private fun lastToast() = ShadowToast.getTextOfLatestToast()

    private fun <T : View> view(id: Int): T = controller.findViewById(id)

    @Test
    fun lockButtonLocksAndBackShowsTheTip() {
        play()
        val lock = view<View>(R.id.lock)
        lock.performClick()
        assertTrue(controller.isLocked)
        assertTrue(lock.isSelected)
        assertEquals(activity.getString(R.string.dkplayer_locked), lastToast())

        // While locked, onBackPressed returns true, shows the lock tip and leaves the controller
        // showing.
        assertTrue(videoView.onBackPressed())
        assertEquals(activity.getString(R.string.dkplayer_lock_tip), lastToast())
        assertTrue(controller.isShowing)

        lock.performClick()
        assertFalse(controller.isLocked)
        assertFalse(lock.isSelected)
        assertEquals(activity.getString(R.string.dkplayer_unlocked), lastToast())
        // Once unlocked, the back key is no longer consumed.
        assertFalse(videoView.onBackPressed())
    }

    private fun longPress(): () -> Unit {
        // The later up event reuses this down time, so both belong to one gesture.
        val down = SystemClock.uptimeMillis()
        controller.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        // Idling 100 ms past the long-press timeout lets the long press fire before anything is
        // released.
        idle(ViewConfiguration.getLongPressTimeout() + 100L)
        // The up event is returned as a function so the caller decides when the hold ends;
        // longPress()() presses and releases at once.
        return {
            controller.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50f, 50f, 0))
        }
    }

    @Test
    fun holdPlaysAtTripleSpeedUntilReleasedOnlyWhilePlayingUnlocked() {
        play()
        val fast = view<View>(R.id.ll_fast)
        val release = longPress()
        assertEquals(3f, videoView.speed)
        assertEquals(View.VISIBLE, fast.visibility)
        release()
        assertEquals(1f, videoView.speed)
        assertEquals(View.GONE, fast.visibility)

        // While locked, a hold leaves the speed at 1.
        controller.getControlWrapper().toggleLockState()
        longPress()()
        assertEquals(1f, videoView.speed)
        controller.getControlWrapper().toggleLockState()

        // A paused player also ignores the hold and keeps the fast panel hidden.
        videoView.pause()
        longPress()()
        assertEquals(1f, videoView.speed)
        assertEquals(View.GONE, fast.visibility)
    }

    @Test
    fun loadingShowsWithDownloadSpeedWhilePreparingAndBuffering() {
        val loading = view<View>(R.id.ll_loading)
        videoView.start()
        // idle(0) runs only what is already due, catching state 1 before preparing finishes.
        idle(0)
        assertEquals(1, videoView.currentPlayState)
        assertEquals(View.VISIBLE, loading.visibility)
        assertEquals(formatSpeed(videoView.tcpSpeed), view<TextView>(R.id.tv_download_speed).text.toString())
        idle(600)
        assertEquals(View.GONE, loading.visibility)

        // Seeking moves the player to state 6 and shows the loading panel again, until 400 ms of
        // looper time have passed.
        videoView.seekTo(60_000)
        assertEquals(6, videoView.currentPlayState)
        assertEquals(View.VISIBLE, loading.visibility)
        idle(400)
        assertEquals(View.GONE, loading.visibility)
        assertTrue(videoView.currentPosition >= 60_000)
    }

    @Test
    fun speedTextForms() {
        // A negative speed gives empty text, and values under 1024 stay in bytes. 1536 truncates
        // to 1KB, and 1310720 / 1048576 is 1.25MB.
        assertEquals("", formatSpeed(-1))
        assertEquals("1000B/s", formatSpeed(1000))
        assertEquals("1KB/s", formatSpeed(1536))
        assertEquals("1.25MB/s", formatSpeed(1310720))
    }

    private fun picture(arrow: View): Bitmap {
        // Measuring with unspecified specs lets the arrow choose its own size before it is laid
        // out and drawn into a bitmap of that size.
        arrow.measure(0, 0)
        arrow.layout(0, 0, arrow.measuredWidth, arrow.measuredHeight)
        return Bitmap.createBitmap(arrow.width, arrow.height, Bitmap.Config.ARGB_8888).also { arrow.draw(Canvas(it)) }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun arrowsPointEitherWayAndAnimateWhileShown() {
        val forward = view<ViewGroup>(R.id.ll_fast).getChildAt(0)
        // The attribute set builds a second arrow of type back to compare against.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.arrowFastType, "back").build()
        val back = VideoFastForwardBackArrow(activity, attrs)
        // The first arrow starts at its top left corner when it points forward; pointing back, it has its tip there.
        val corner = DensityUtils.dpToPx(forward, 2f) + 1
        // Forward must be mostly opaque there (alpha above 128), and back nearly clear (below 32).
        assertTrue(Color.alpha(picture(forward).getPixel(corner, corner)) > 128)
        assertTrue(Color.alpha(picture(back).getPixel(corner, corner)) < 32)

        play()
        val still = picture(forward)
        val release = longPress()
        // Of four frames taken 125 ms apart, at least one must differ from the still picture,
        // showing that the arrow animates during the hold.
        assertTrue((0 until 4).map { idle(125); picture(forward) }.any { !it.sameAs(still) })
        release()
        idle(300)
        // 300 ms after release, the arrow draws exactly as it did before the hold.
        assertTrue(picture(forward).sameAs(still))
    }

    @Test
    fun arrowStopsWhenHiddenOrRemoved() {
        val parent = FrameLayout(activity).apply { visibility = View.GONE }
        activity.setContentView(parent)
        val arrow = VideoFastForwardBackArrow(activity).apply { visibility = View.INVISIBLE }
        parent.addView(arrow)
        // Shown under a hidden parent, then the parent is shown: visible is reported twice.
        arrow.visibility = View.VISIBLE
        parent.visibility = View.VISIBLE
        parent.visibility = View.GONE
        // Hiding the parent again stops the animator, so none are running.
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount())
        parent.visibility = View.VISIBLE
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount())
        // Removing the arrow stops its animator, and adding it back while it is visible starts one
        // again.
        parent.removeView(arrow)
        assertEquals(0, ValueAnimator.getCurrentAnimationsCount())
        parent.addView(arrow)
        assertEquals(1, ValueAnimator.getCurrentAnimationsCount())
    }
}
