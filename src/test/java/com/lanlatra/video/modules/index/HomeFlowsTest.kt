/*
 * Drives MainActivity's start-up and tab-bar flows against the server set up by IndexTestBase. It
 * covers the update dialog's download and failure paths, the promotions dialog and its report, the
 * message badge across sign-in and sign-out, the rebuilt tab bar and an interstitial that shows
 * nothing. Each test changes server data with set, or the cached config with config, before it
 * starts the screen. It then pumps the main looper with until while answers arrive. The token set
 * with setStubToken is cleared after each test, so a sign-in does not leak into the next test.
 */
package com.lanlatra.video.modules.index

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.info.InfoManager
import com.lanlatra.video.modules.index.dialog.AdActivityDialog
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.user.activity.OneKeyLoginActivity
import com.lanlatra.video.modules.user.activity.PersonalInforActivity
import com.lanlatra.video.modules_index.R
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HomeFlowsTest : IndexTestBase() {

    /**
     * Robolectric's latest dialog may be one that has already been dismissed, so callers check
     * isShowing or the dialog's type.
     */
    private fun dialog() = ShadowDialog.getLatestDialog()

    @After
    fun noToken() = PhoneNumberAuthHelper.setStubToken(null)

    @Test
    fun updateDownloadsWithProgressAndDismisses() {
        val a = startMain().get()
        until { dialog()?.isShowing == true }
        val d = dialog()
        d.findViewById<View>(R.id.tv_update).performClick()
        val bar = d.findViewById<ProgressBar>(R.id.pb_update)
        // The dialog closing marks the end of the download; after that the bar must read 100 and
        // the saved file must be 40000 bytes long.
        until { !d.isShowing }
        assertEquals(100, bar.progress)
        assertEquals(40000L, File(a.cacheDir, "update.apk").length())
    }

    @Test
    fun failedDownloadShowsErrorAndForcedUpdateStaysOpen() {
        set("app", "force", JsonPrimitive(true))
        set("app", "apk", JsonPrimitive("apk/none.apk"))
        // With force set, the later button must be gone and back must not close the dialog; the
        // apk path set above is expected to fail to download.
        startMain()
        until { dialog()?.isShowing == true }
        val d = dialog()
        assertEquals(View.GONE, d.findViewById<View>(R.id.tv_update_later).visibility)
        d.findViewById<View>(R.id.tv_update).performClick()
        until { d.findViewById<View>(R.id.tv_update_error).visibility == View.VISIBLE }
        d.onBackPressed()
        assertTrue(d.isShowing)
    }

    @Test
    fun noUpdateGoesOnToPromotionsAndReportReachesServer() {
        set("app", "version", JsonPrimitive("2.0.0"))
        // A server version of 2.0.0 is expected to mean that no update is offered, so the first
        // dialog is the promotions one.
        val a = startMain().get()
        until { dialog() is AdActivityDialog }
        val d = dialog()
        assertEquals(2, d.findViewById<LinearLayout>(R.id.ll_activities).childCount)
        // Clicking the second of the two entries must report activity id 8, with InfoManager's
        // current device value, in the server's activityReports.
        d.findViewById<LinearLayout>(R.id.ll_activities).getChildAt(1).performClick()
        until { !d.isShowing }
        val report = api.data.getAsJsonArray("activityReports")[0].asJsonObject
        assertEquals(8, report["activityId"].asInt)
        assertEquals(InfoManager.getInstance().current!!.value, report["device"].asString)
    }

    @Test
    fun badgeShowsUnreadSumAndHidesAtZero() {
        login(1001)
        // User 1001 is expected to have five unread items in total, one of them a like; user 1003
        // has none, so a fresh screen for that user keeps the badge GONE.
        val a = startMain().get()
        val badge = tab(a, 2).findViewById<View>(R.id.tv_tab_badge)
        until { badge.visibility == View.VISIBLE }
        assertEquals("5", text(tab(a, 2), R.id.tv_tab_badge))
        assertEquals("点赞 1", text(page(a, 2).requireView(), R.id.tv_message_like))
        login(1003)
        // A second MainActivity is built in the same test, so the rest of the checks read b and
        // not a.
        val b = startMain().get()
        until { text(page(b, 2).requireView(), R.id.tv_message_comment) == "评论 0" }
        assertEquals(View.GONE, tab(b, 2).findViewById<View>(R.id.tv_tab_badge).visibility)
    }

    @Test
    fun signInReloadsTheBadge() {
        // Adds one unread like for user 1002 before start-up, so signing in as that user must
        // raise the badge of the running screen to 1.
        api.data.getAsJsonArray("notifications").add(JsonParser.parseString("""{"userId":1002,"type":"like","read":false}"""))
        val a = startMain().get()
        // The update offer showing is taken as the point from which the screen listens for
        // sign-in; only then is OneKeyLoginActivity set up.
        until { dialog()?.isShowing == true }
        PhoneNumberAuthHelper.setStubToken("ok-13800001002")
        Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup()
        until { tab(a, 2).findViewById<View>(R.id.tv_tab_badge).visibility == View.VISIBLE }
        assertEquals("1", text(tab(a, 2), R.id.tv_tab_badge))
    }

    @Test
    fun signOutHidesTheBadgeAndZeroesTheCounts() {
        // newSetting in the cached config is expected to send the setting entry to
        // PersonalInforActivity, which next asserts.
        config("""{"newSetting":true}""")
        login(1001)
        val signedIn = User.current()
        val a = startMain(Intent().putExtra("index", 3)).get()
        page(a, 3).requireView().findViewById<View>(R.id.ll_setting).performClick()
        val profile = next(a, PersonalInforActivity::class.java)
        val badge = tab(a, 2).findViewById<View>(R.id.tv_tab_badge)
        // The identity check waits until the app has stored a user object other than the one login
        // put, that is, a reloaded user, before the logout button is clicked.
        until { badge.visibility == View.VISIBLE && User.current() !== signedIn }
        profile.findViewById<View>(R.id.btn_out_login).performClick()
        // The confirm button is found by its text through find, which walks the dialog's decor
        // view.
        find(dialog().window!!.decorView, "确定")!!.performClick()
        until { badge.visibility == View.GONE && text(page(a, 2).requireView(), R.id.tv_message_comment) == "评论 0" }
    }

    @Test
    fun adFlagChangeRebuildsBarAndKeepsPage() {
        val a = startMain().get()
        // Waiting for isSettingCenterMode means the config from the server is in place before the
        // cached config is replaced.
        until { ConfigBean.getInstance().isSettingCenterMode() }
        tab(a, 3).performClick()
        val before = tab(a, 3)
        config("""{"adEnabled":true}""")
        // Replacing the config with adEnabled must rebuild the tab views, giving a new object at
        // position 3, while page 3 stays current and selected.
        assertNotSame(before, tab(a, 3))
        assertEquals(4, a.findViewById<LinearLayout>(R.id.bvb).childCount)
        assertEquals(3, pager(a).currentItem)
        assertTrue(tab(a, 3).findViewById<View>(R.id.tv_tab_title).isSelected)
    }

    @Test
    fun interstitialErrorShowsNothing() {
        set("app", "version", JsonPrimitive("2.0.0"))
        set("config", "activityEnabled", JsonPrimitive(false))
        val a = startMain().get()
        // promotions are off and the version is current: start-up shows nothing
        until { ConfigBean.getInstance().isSettingCenterMode() }
        // Turning the interstitial on and then switching tabs away and back must still leave the
        // latest dialog null, so no dialog was ever shown in this test.
        config("""{"interstitialEnabled":true}""")
        tab(a, 1).performClick()
        tab(a, 0).performClick()
        until { dialog() == null }
    }
}
