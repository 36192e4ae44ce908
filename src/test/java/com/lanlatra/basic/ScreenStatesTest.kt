/*
 * Walks BaseActivity's status overlays in order. onLoadingAndIntercept adds a second child to the
 * content view and swallows back presses. onEmpty takes the overlay away again and leaves only the
 * original TextView. onLoading followed by onError also ends with one child, and a back press then
 * finishes the activity.
 */
package com.lanlatra.basic

import android.widget.TextView
import com.lanlatra.basic.activity.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScreenStatesTest {

    class Screen : BaseActivity() {
        override fun initView() {
            setContentView(TextView(this).apply { text = "内容" })
        }
    }

    @Test
    fun loadingGivesWayToContentOrErrorAndBlocksBackMeanwhile() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val content = screen.contentView

        screen.onLoadingAndIntercept("加载中")
        // While the overlay is up it counts as a second child of the content view; the back press
        // after it must leave the activity running.
        assertEquals(2, content.childCount)
        screen.onBackPressed()
        assertFalse(screen.isFinishing)

        screen.onEmpty(null)
        assertEquals(1, content.childCount)
        assertEquals("内容", (content.getChildAt(0) as TextView).text)

        screen.onLoading(null)
        screen.onError(RuntimeException("offline"), null)
        assertEquals(1, content.childCount)
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }
}
