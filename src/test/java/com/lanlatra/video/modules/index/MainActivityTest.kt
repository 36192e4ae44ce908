/*
 * Checks MainActivity's tab bar and back handling. It covers tab titles from resources, and page
 * selection by tab and by the index extra, both on create and through newIntent. It covers
 * refreshing the square when its tab is tapped again, and popping the message page's child back
 * stack before the exit prompt. It also checks that a recreated screen keeps the message page's
 * stack and still reloads on sign-in, while the old instance no longer does.
 */
package com.lanlatra.video.modules.index

import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.lanlatra.video.modules.index.fragment.MessageFragment
import com.lanlatra.video.modules.user.activity.OneKeyLoginActivity
import com.lanlatra.video.modules_index.R
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : IndexTestBase() {

    @Test
    fun launchShowsFourTabsTitledFromResources() {
        val a = startMain().get()
        assertEquals(listOf("首页", "广场", "消息", "个人中心"), (0..3).map { text(tab(a, it), R.id.tv_tab_title) })
        assertEquals(0, pager(a).currentItem)
    }

    @Test
    fun tabsAndIndexExtraSelectPagesAndRetapRefreshes() {
        val controller = startMain(Intent().putExtra("index", 2))
        val a = controller.get()
        assertEquals(2, pager(a).currentItem)
        tab(a, 1).performClick()
        assertEquals(1, pager(a).currentItem)
        // A lambda, so that each until round reads the adapter's current count afresh.
        val rows = { page(a, 1).requireView().findViewById<RecyclerView>(R.id.rv_dynamic).adapter!!.itemCount }
        until { rows() == 3 }
        // The post added to server data appears only because tapping the tab that is already
        // selected reloads the list: 3 rows become 4.
        api.data.getAsJsonArray("square").add(JsonParser.parseString("""{"id":34,"imageUrl":"","comment":"新的"}"""))
        tab(a, 1).performClick()
        until { rows() == 4 }
        // newIntent hands index 3 to the running activity, and the pager switches without the
        // activity being rebuilt.
        controller.newIntent(Intent().putExtra("index", 3))
        assertEquals(3, pager(a).currentItem)
    }

    @Test
    fun backPopsMessageStackThenExitsOnSecondPress() {
        val a = startMain(Intent().putExtra("index", 2)).get()
        val message = page(a, 2) as MessageFragment
        // Puts a blank fragment on the message page's own child back stack, so the first back
        // press has something to pop.
        message.childFragmentManager.beginTransaction()
            .add(R.id.fl_message_container, Fragment()).addToBackStack(null).commit()
        until { message.hasBackStack() }
        a.onBackPressed()
        until { !message.hasBackStack() }
        // Popping the child stack must not show the exit toast; the next press shows it, and a
        // third press finishes the activity.
        assertNull(ShadowToast.getTextOfLatestToast())
        a.onBackPressed()
        assertEquals("再按一次将退出 视频", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun turnedScreenClosesTheListTakesCountsAndReloadsOnSignIn() {
        set("config", "activityEnabled", JsonPrimitive(false))
        // With activityEnabled false, set just above, no promotions dialog appears, so the only
        // dialog is the update offer; the unread like for 1002 is the count expected after
        // sign-in.
        api.data.getAsJsonArray("notifications").add(JsonParser.parseString("""{"userId":1002,"type":"like","read":false}"""))
        val controller = startMain(Intent().putExtra("index", 2))
        val old = controller.get()
        until { ShadowDialog.getLatestDialog()?.isShowing == true } // the update offer: the screen listens now
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_update_later).performClick()
        // Opening the system messages pushes a child page onto the message stack before the
        // activity is recreated.
        page(old, 2).requireView().findViewById<View>(R.id.tv_message_system).performClick()
        // recreate yields a new activity a; old is kept and checked at the end to show that its
        // badge stays hidden.
        val a = controller.recreate().get()
        val message = page(a, 2) as MessageFragment
        // The child page pushed before the recreation must be restored in the new message page.
        until { message.hasBackStack() }
        a.onBackPressed()
        until { !message.hasBackStack() }
        assertNull(ShadowToast.getTextOfLatestToast())

        PhoneNumberAuthHelper.setStubToken("ok-13800001002")
        Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup()
        // The token is needed only while OneKeyLoginActivity is set up, and this class has no
        // @After that clears it.
        PhoneNumberAuthHelper.setStubToken(null)
        until { tab(a, 2).findViewById<View>(R.id.tv_tab_badge).visibility == View.VISIBLE }
        // The like count of 1 comes from the notification added at the start of the test.
        until { text(message.requireView(), R.id.tv_message_like) == "点赞 1" && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(View.GONE, tab(old, 2).findViewById<View>(R.id.tv_tab_badge).visibility)
    }
}
