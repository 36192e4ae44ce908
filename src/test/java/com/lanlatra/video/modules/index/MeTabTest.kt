package com.lanlatra.video.modules.index

import android.content.Intent
import android.view.View
import com.lanlatra.video.modules_index.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeTabTest : IndexTestBase() {

    @Test
    fun loggedOutShowsLoginAndEntryOpensLogin() {
        val a = startMain(Intent().putExtra("index", 3)).get()
        val me = page(a, 3).requireView()
        assertEquals("立即登录", text(me, R.id.tv_nickname))
        me.findViewById<View>(R.id.ll_fans).performClick()
        assertEquals("com.lanlatra.video.modules.user.activity.OneKeyLoginActivity",
            shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun loggedInShowsHeaderCountsAndMedals() {
        login(1001)
        val a = startMain(Intent().putExtra("index", 3)).get()
        val me = page(a, 3).requireView()
        until { text(me, R.id.tv_fans) == "2" && text(me, R.id.tv_medal_name) == "弹幕达人" && text(me, R.id.tv_nickname) == "林小夏" }
        assertEquals("ID号：880001", text(me, R.id.tv_id_number))
        assertEquals("女", text(me, R.id.tv_gender))
        assertEquals("1", text(me, R.id.tv_focus))
        assertEquals("3勋章", text(me, R.id.tv_medal_count))
    }
}
