/*
 * Checks that IjkPlayerRecycler takes player release off the calling thread. One test starts and
 * releases a VideoView under Robolectric, then watches for a thread whose name starts with the
 * IjkPlayerRecycler- prefix. The other hands seven players straight to a recycler and makes the
 * first release block. Both wait with bounded timeouts, so a broken recycler fails the test
 * instead of hanging it.
 */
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
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IjkPlayerRecyclerTest {

    @Test
    fun releasedPlayerIsReleasedOffTheCallingThread() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val videoView = VideoView<AbstractPlayer>(activity)
        videoView.setVideoController(StandardVideoController(activity))
        videoView.setUrl("http://127.0.0.1:18080/video/1.m3u8")
        videoView.start()
        // Runs the paused main looper through 600 ms of simulated time, so the work that start
        // posted there has happened before release is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

        videoView.release()
        assertEquals(0, videoView.currentPlayState)
        // Polls every 10 ms for up to 5 s of wall time, because the worker thread may appear some
        // time after release returns; the loop ends as soon as such a thread exists.
        val deadline = System.currentTimeMillis() + 5_000
        while (Thread.getAllStackTraces().keys.none { it.name.startsWith("IjkPlayerRecycler-") } &&
            System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
        }
        assertTrue(Thread.getAllStackTraces().keys.any { it.name.startsWith("IjkPlayerRecycler-") })
    }

    @Test
    fun everyPlayerIsReleasedWhileAnEarlierReleaseIsSlow() {
        val recycler = IjkPlayerRecycler()
        val firstStarted = CountDownLatch(1)
        val go = CountDownLatch(1)
        val released = CountDownLatch(7)
        repeat(7) { i ->
            recycler.recycle(object : IjkMediaPlayer() {
                override fun release() {
                    // The first player's release signals firstStarted and then blocks on go, so
                    // the six later players are all handed over while that release is stuck.
                    if (i == 0) { firstStarted.countDown(); go.await() }
                    released.countDown()
                }
            })
            // This returns at once after the first round; in the first round it waits until the
            // recycler has really begun the blocking release.
            firstStarted.await()
        }
        go.countDown()
        // Succeeds only if all seven releases ran, including those queued behind the slow first
        // one, within 5 s of go opening.
        assertTrue(released.await(5, TimeUnit.SECONDS))
    }
}
