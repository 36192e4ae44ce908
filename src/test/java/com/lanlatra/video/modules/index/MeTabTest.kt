/*
 * Checks the personal centre page, page 3 of MainActivity, for signed-out and signed-in users. It
 * covers the login prompt and its redirect, and a sign-in hint that follows the stored user
 * without restarting the screen. It also covers the setting entry opening a screen with a logout
 * button, and the header fields filled from server user 1001.
 */
package com.lanlatra.video.modules.index

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules_index.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MeTabTest : IndexTestBase() {

    @Test
    fun loggedOutShowsLoginAndEntryOpensLogin() {
        val a = startMain(Intent().putExtra("index", 3)).get()
        val me = page(a, 3).requireView()
        assertEquals("立即登录", text(me, R.id.tv_nickname))
        // With nobody signed in, the fans entry must start OneKeyLoginActivity.
        me.findViewById<View>(R.id.ll_fans).performClick()
        assertEquals("com.lanlatra.video.modules.user.activity.OneKeyLoginActivity",
            shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun dailySignInHintFollowsTheUser() {
        val me = page(startMain(Intent().putExtra("index", 3)).get(), 3).requireView()
        until { text(me, R.id.tv_sign_in_hint) == "登录后每日签到领积分" }
        // login after the screen is up only changes the stored user; the hint must then change by
        // itself while until idles the looper.
        login(1001)
        until { text(me, R.id.tv_sign_in_hint) == "每日签到领积分" }
    }

    @Test
    fun settingOpensTheSettingCentreWithLogout() {
        login(1001)
        val a = startMain(Intent().putExtra("index", 3)).get()
        // Which screen the setting entry opens depends on the config loaded from the server, so
        // the click waits until isSettingCenterMode holds.
        until { ConfigBean.getInstance().isSettingCenterMode() }
        page(a, 3).requireView().findViewById<View>(R.id.ll_setting).performClick()
        val next = shadowOf(a).nextStartedActivity
        // The target class is resolved from the intent by its name, and the unchecked cast lets
        // buildActivity accept it.
        val s = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        assertEquals(View.VISIBLE, s.findViewById<View>(R.id.btn_out_login).visibility)
    }

    @Test
    fun loggedInShowsHeaderCountsAndMedals() {
        login(1001)
        val a = startMain(Intent().putExtra("index", 3)).get()
        val me = page(a, 3).requireView()
        // Nickname, fans and medal are awaited together because they may arrive at different
        // times; the small medal image gets a separate wait because it may load later still.
        until { text(me, R.id.tv_fans) == "2" && text(me, R.id.tv_medal_name) == "弹幕达人" && text(me, R.id.tv_nickname) == "林小夏" }
        until { me.findViewById<ImageView>(R.id.iv_small_medal).drawable != null }
        assertEquals("ID号：880001", text(me, R.id.tv_id_number))
        assertEquals("女", text(me, R.id.tv_gender))
        assertEquals("1", text(me, R.id.tv_focus))
        assertEquals("3勋章", text(me, R.id.tv_medal_count))
    }
}
