package com.dueeeke.videoplayer.ijk

import android.app.Activity
import android.os.Looper
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.VideoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class IjkPlayerRecyclerTest {

    @Test
    fun releasedPlayerIsReleasedOffTheCallingThread() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val videoView = VideoView<AbstractPlayer>(activity)
        videoView.setVideoController(StandardVideoController(activity))
        videoView.setUrl("http://127.0.0.1:18080/video/1.m3u8")
        videoView.start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        videoView.release()
        assertEquals(0, videoView.currentPlayState)
        val deadline = System.currentTimeMillis() + 5_000
        while (Thread.getAllStackTraces().keys.none { it.name.startsWith("IjkPlayerRecycler-") } &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertTrue(Thread.getAllStackTraces().keys.any { it.name.startsWith("IjkPlayerRecycler-") })
    }
}
