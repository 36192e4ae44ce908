/*
 * Plays a video with a DanmakuControllerView added to a StandardVideoController. It checks that
 * the layer follows DanmakSetting, stamps newly added danmaku with the playback position, and
 * opens DanmakuMultiFunWindow on a tapped item. bean builds test danmaku, and tap sends a down/up
 * pair at an item's centre. onScreen finds the visible items by probing the layer every 4 pixels.
 * resetSettings restores DanmakSetting's shared values, which outlive each test.
 */
package com.dueeeke.videoplayer.danmaku

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import cn.fxlcy.danmaku.core.model.DanmakuItem
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.R
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.bean.User
import com.lanlatra.bean2.DanmakuBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DanmakuControllerViewTest {

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun bean(time: Long, userId: Int, likeStatus: Int = 0) = DanmakuBean().apply {
        this.time = time
        this.userId = userId
        this.likeStatus = likeStatus
        content = "弹幕$time"
        color = 0xFFFF0000.toInt()
        type = 1
    }

    private fun tap(view: View, item: DanmakuItem) {
        // The centre of the item's bounds is where the tap lands, so it falls inside that item.
        val x = (item.left + item.right) / 2
        val y = (item.top + item.bottom) / 2
        val down = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** The danmaku a tap finds on screen now. */
    private fun onScreen(layer: DanmakuControllerView): List<DanmakuItem> {
        val items = LinkedHashSet<DanmakuItem>()
        // Probes a 4-pixel grid over the layer. The LinkedHashSet keeps each item once, in the
        // order it was first hit.
        for (y in 0 until layer.height step 4) for (x in 0 until layer.width step 4) {
            layer.findDanmaku(x.toFloat(), y.toFloat())?.let { items += it }
        }
        return items.toList()
    }

    @After
    fun resetSettings() {
        DanmakSetting.speed = 2
        DanmakSetting.alpha = 100
        DanmakSetting.textSize = 1F
        DanmakSetting.displayArea = 3
    }

    @Test
    fun layerFollowsPlayerAndSettingsAndOpensTheMenu() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val videoView = VideoView<AbstractPlayer>(activity)
        val controller = StandardVideoController(activity)
        val clicks = mutableListOf<Int>()
        val layer = DanmakuControllerView(controller) { _, id, _ -> clicks += id }
        controller.addControlComponent(layer)
        videoView.setVideoController(controller)
        activity.setContentView(videoView)
        val me = User.getCurrentUser().getId()
        // Two items from another user, the first already liked, are loaded before playback starts.
        layer.initDanmakuContext(listOf(bean(0, me + 1, likeStatus = 1), bean(2_000, me + 1)))

        videoView.setUrl("http://127.0.0.1:18080/video/1.m3u8")
        videoView.start()
        idle(1_000)
        val addedAt = videoView.currentPosition
        layer.addDanmaku(bean(0, me))

        DanmakSetting.speed = 0
        DanmakSetting.alpha = 50
        DanmakSetting.textSize = 1.5F
        DanmakSetting.displayArea = 4
        // Speed 0 gives a scroll factor of 2.4 and alpha 50 a view alpha of 0.5. Display area 4
        // leaves preventOverlapping null.
        assertEquals(2.4f, layer.getDmContext().scrollSpeedFactor)
        assertEquals(0.5f, layer.alpha)
        assertEquals(1.5f, layer.getDmContext().scaleTextSize)
        assertNull(layer.getDmContext().preventOverlapping)

        idle(2_000)
        val shown = onScreen(layer)
        val own = shown.first { (it.tag as DanmakuBean).userId == me }
        // The viewer's own item is timed 500 ms after the position at which it was added.
        assertEquals(addedAt + 500, own.time)
        assertEquals(0xFFFF0000.toInt(), own.l)
        tap(controller, own)
        val menu = (0 until controller.childCount).map { controller.getChildAt(it) }
            .filterIsInstance<DanmakuMultiFunWindow>().single()
        // For the viewer's own item, the menu hides the report button.
        assertEquals(View.GONE, menu.findViewById<View>(R.id.iv_report).visibility)

        val other = shown.first { (it.tag as DanmakuBean).likeStatus == 1 }
        tap(controller, other)
        // Tapping a second item reuses the same menu, still on the controller, now with like
        // selected and report shown.
        assertSame(controller, menu.parent)
        assertTrue(menu.findViewById<View>(R.id.iv_like).isSelected)
        assertEquals(View.VISIBLE, menu.findViewById<View>(R.id.iv_report).visibility)
        menu.findViewById<View>(R.id.iv_plus).performClick()
        assertEquals(listOf(R.id.iv_plus), clicks)
        // With no further taps, the menu detaches itself within 10 s of looper time.
        idle(10_000)
        assertNull(menu.parent)
    }
}
