/*
 * Checks the 消息 tab and the screens it opens (fans, system messages and notice settings) against
 * IndexTestBase's local server, whose JSON state in api.data the tests change and read back. Each
 * test signs a user in, opens a screen from the tab or directly, and waits with until() for
 * requests that finish off the main thread. Failures are provoked by changing that state: dropping
 * a user, asking for an unknown id, or setting the session to 0. The StatusLayout retry view then
 * reloads the screen.
 */
package com.lanlatra.video.modules.user

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.video.modules.index.IndexTestBase
import com.lanlatra.video.modules.player.activity.PlayerVideoDetailActivity
import com.lanlatra.video.modules.user.activity.MessageFansActivity
import com.lanlatra.video.modules.user.activity.MessageInfoActivity
import com.lanlatra.video.modules.user.activity.MessageNoticeActivity
import com.lanlatra.video.modules_user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessageScreensTest : IndexTestBase() {

    /**
     * True when the server's follows list holds an entry from one user id to the other; this reads
     * the server, not the screen.
     */
    private fun follows(from: Int, to: Int) = api.data.getAsJsonArray("follows").any {
        it.asJsonObject["from"].asInt == from && it.asJsonObject["to"].asInt == to
    }

    /**
     * The retry view is the StatusLayout's last child.
     */
    private fun retry(sl: StatusLayout) = sl.getChildAt(sl.childCount - 1).performClick()

    /**
     * The main screen opened on tab index 2, the 消息 tab.
     */
    private fun messageTab() = startMain(Intent().putExtra("index", 2)).get()

    /** Taps [row] on the 消息 tab and starts the screen it opens, which must be [to]. */
    private fun <T : Activity> fromTab(row: Int, to: Class<T>): T {
        val main = messageTab()
        page(main, 2).requireView().findViewById<View>(row).performClick()
        return next(main, to)
    }

    @Test
    fun fansPageInAndFollowBackOnSuccessOnly() {
        login(1001)
        // Adds 23 users, ids 3001 to 3023, each following 1001, so the fans list runs past its
        // first page.
        for (i in 1..23) {
            api.data.getAsJsonArray("users").add(JsonObject().apply {
                addProperty("id", 3000 + i); addProperty("token", "t$i"); addProperty("nickname", "粉丝$i")
            })
            api.data.getAsJsonArray("follows").add(JsonObject().apply { addProperty("from", 3000 + i); addProperty("to", 1001) })
        }
        val a = fromTab(R.id.tv_message_fans, MessageFansActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_list)
        // The first page shows 21 rows; scrolling to row 20 loads more, 26 rows in all.
        until { rv.adapter!!.itemCount == 21 }
        rv.scrollToPosition(20)
        until { rv.adapter!!.itemCount == 26 }
        rv.scrollToPosition(0)
        // Back at the top, row 1 must be bound before its button is read.
        until { rv.findViewHolderForAdapterPosition(1) != null }
        // row 1 is 1003, whom 1001 does not follow yet
        val follow = { p: Int -> rv.findViewHolderForAdapterPosition(p)!!.itemView.findViewById<TextView>(R.id.tv_follow) }
        assertEquals("回关", follow(1).text)
        // The label changes once the server has stored the follow from 1001 to 1003.
        follow(1).performClick()
        until { follow(1).text == "已关注" }
        assertTrue(follows(1001, 1003))
        // a member the server no longer knows: the follow fails and the row stays
        api.data.getAsJsonArray("users").removeAll { it.asJsonObject["id"].asInt == 3001 }
        follow(2).performClick()
        // A failed follow changes nothing on screen that could be waited for, so a fixed pause
        // gives the request time to answer before the label is checked.
        Thread.sleep(300)
        until { true }
        assertEquals("回关", follow(2).text)
    }

    @Test
    fun fansEmptyAndError() {
        // 1003 has no fans, so the list ends empty. With session 0 a fresh screen ends in error,
        // and once the session is back a retry ends empty again.
        login(1003)
        val a = Robolectric.buildActivity(MessageFansActivity::class.java).setup().get()
        val sl = a.findViewById<RecyclerView>(R.id.rv_list).parent as StatusLayout
        until { sl.status == StatusLayout.STATUS_EMPTY }
        api.setSession(0)
        val b = Robolectric.buildActivity(MessageFansActivity::class.java).setup().get()
        val sl2 = b.findViewById<RecyclerView>(R.id.rv_list).parent as StatusLayout
        until { sl2.status == StatusLayout.STATUS_ERROR }
        api.setSession(1003)
        retry(sl2)
        until { sl2.status == StatusLayout.STATUS_EMPTY }
    }

    @Test
    fun tabListOpensAMessageWhoseCardOpensTheVideoAndReadingClearsItsCount() {
        login(1001)
        val main = messageTab()
        val tab = page(main, 2).requireView()
        // The system notice row shows its unread count of 1 once the tab's request has answered.
        until { text(tab, R.id.tv_message_system) == "系统通知 1" }
        tab.findViewById<View>(R.id.tv_message_system).performClick()
        // Waits until at least two rows are bound before reading row 0.
        until { tab.findViewById<RecyclerView>(R.id.rv_list)?.findViewHolderForAdapterPosition(1) != null }
        val row = tab.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("你关注的剧更新了", text(row, R.id.tv_title))
        row.performClick()
        // Tapping a message opens its detail, whose video card fills in from the message's video.
        val a = next(main, MessageInfoActivity::class.java)
        val card = a.findViewById<View>(R.id.rl_video_info)
        until { card.visibility == View.VISIBLE }
        assertEquals("山海追光", a.findViewById<TextView>(R.id.tv_video_title).text)
        assertEquals("古装 / 奇幻", a.findViewById<TextView>(R.id.tv_video_tag).text)
        assertEquals("更新至12集", a.findViewById<TextView>(R.id.tv_video_episode).text)
        assertEquals("8.6分", a.findViewById<TextView>(R.id.tv_video_score).text)
        card.performClick()
        // The card opens that video's detail page.
        val detail = next(a, PlayerVideoDetailActivity::class.java)
        until { text(detail.window.decorView, R.id.tv_vod_name) == "山海追光" }
        // A new tab shows the count at 0, so opening the message marked it read on the server.
        val again = page(messageTab(), 2).requireView()
        until { text(again, R.id.tv_message_system) == "系统通知 0" }
    }

    @Test
    fun detailShowsVideoCardOnlyWithVideoAndRetriesOnError() {
        login(1001)
        val intent = { id: Int -> Intent().putExtra("_id", id) }

        // Message 2 has no video, so its card stays hidden.
        val b = Robolectric.buildActivity(MessageInfoActivity::class.java, intent(2)).setup().get()
        until { b.findViewById<TextView>(R.id.tv_message_title).text == "系统通知" }
        assertEquals(View.GONE, b.findViewById<View>(R.id.rl_video_info).visibility)

        // No message has id 9 yet, so the request fails; giving the second stored message id 9
        // lets the retry load it.
        val c = Robolectric.buildActivity(MessageInfoActivity::class.java, intent(9)).setup().get()
        val sl3 = c.findViewById<StatusLayout>(R.id.sl)
        until { sl3.status == StatusLayout.STATUS_ERROR }
        api.data.getAsJsonObject("user").getAsJsonArray("messages")[1].asJsonObject.addProperty("id", 9)
        retry(sl3)
        until { c.findViewById<TextView>(R.id.tv_message_title).text == "系统通知" }
    }

    @Test
    fun noticeSwitchesLoadSendAllFiveAndKeepTheServersAnswer() {
        login(1001)
        val a = fromTab(R.id.tv_message_setting, MessageNoticeActivity::class.java)
        val sw = { id: Int -> a.findViewById<SwitchButton>(id) }
        // The comment switch turning off shows that the stored settings have been applied.
        until { !sw(R.id.sb_comment).isChecked }
        assertTrue(sw(R.id.sb_like).isChecked)
        assertFalse(sw(R.id.sb_danmu).isChecked)
        // One toggle sends all five values: the stored follow value becomes 1, and the whole set
        // reads 2, 1, 1, 2, 1.
        sw(R.id.sb_follow).performClick()
        val saved = api.data.getAsJsonObject("user").getAsJsonObject("settings").getAsJsonObject("1001")
        until { saved["follow"].asInt == 1 }
        assertEquals(listOf(2, 1, 1, 2, 1), listOf("like", "comment", "follow", "fans", "danmu").map { saved[it].asInt })
        // the server refuses: the switch goes back to the stored value
        api.setSession(0)
        // With session 0 the save fails, the toast asks to try later, and like is checked again.
        sw(R.id.sb_like).performClick()
        until { ShadowToast.getTextOfLatestToast() == "网络访问失败，请稍后设置" }
        assertTrue(sw(R.id.sb_like).isChecked)
    }

    @Test
    fun noticeToggleLoggedOutOpensLoginAndReverts() {
        // With no user signed in, tapping a switch leaves it checked and starts the one-key login
        // screen.
        val a = Robolectric.buildActivity(MessageNoticeActivity::class.java).setup().get()
        val like = a.findViewById<SwitchButton>(R.id.sb_like)
        like.performClick()
        assertTrue(like.isChecked)
        assertEquals("com.lanlatra.video.modules.user.activity.OneKeyLoginActivity",
            shadowOf(a).nextStartedActivity.component!!.className)
    }
}
