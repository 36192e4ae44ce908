/*
 * Checks three secondary screens of the index module against server data: the square list and its
 * row click, the invite page after a one-key sign-in, and the medal page with wearing a medal.
 * Each activity is built directly with Robolectric instead of through MainActivity, and answers
 * are awaited with until. The sign-in token is cleared after each test.
 */
package com.lanlatra.video.modules.index

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.bean.MomentsListBean
import com.lanlatra.video.modules.user.activity.OneKeyLoginActivity
import com.lanlatra.video.modules_index.R
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class IndexPagesTest : IndexTestBase() {

    @After
    fun noToken() = PhoneNumberAuthHelper.setStubToken(null)

    @Test
    fun squareShowsServerPostsAndRowOpensMoments() {
        // Registers the moments route with a plain Activity so that ARouter can resolve it; the
        // test then looks only at the started intent.
        ARouter.getInstance().addRoute("/community/moments_details", Activity::class.java.name)
        val a = Robolectric.buildActivity(DynamicActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.rv_dynamic)
        until { list.childCount == 3 }
        assertEquals("这部片的配乐太好听了", text(list.getChildAt(0), R.id.tv_comment))
        list.getChildAt(1).performClick()
        // The second row's post must be passed whole, as a serializable MomentsListBean under the
        // moments extra.
        val moments = shadowOf(a.application).nextStartedActivity.getSerializableExtra("moments") as MomentsListBean
        assertEquals("结局反转，二刷发现好多伏笔", moments.comment)
    }

    @Test
    fun invitePageShowsCodeCountAndRecordsAfterSignIn() {
        PhoneNumberAuthHelper.setStubToken("ok-13800001002")
        // Signs in through the app's own OneKeyLoginActivity instead of login; the activity
        // finishing marks the sign-in as done.
        val login = Robolectric.buildActivity(OneKeyLoginActivity::class.java).setup().get()
        until { login.isFinishing }
        val a = Robolectric.buildActivity(PopularizeActivity::class.java).setup().get()
        val records = a.findViewById<LinearLayout>(R.id.ll_invite_records)
        // Waits for both the three records and the count text, because either may be filled first.
        until { records.childCount == 3 && text(a.window.decorView, R.id.tv_invite_num).isNotEmpty() }
        assertEquals("邀请码：ZY1002", text(a.window.decorView, R.id.tv_invite_code))
        assertEquals("已邀请 1 人", text(a.window.decorView, R.id.tv_invite_num))
    }

    @Test
    fun medalPageListsMedalsAndWearingReportsResult() {
        login(1001)
        val a = Robolectric.buildActivity(MedalActivity::class.java, Intent().putExtra("user_id", "1001")).setup().get()
        val rows = a.findViewById<LinearLayout>(R.id.ll_medals)
        until { rows.childCount == 3 }
        // The rows are not taken to be in any fixed order, so the medal is picked by the start of
        // its name.
        val first = (0 until 3).map { rows.getChildAt(it) }.first { text(it, R.id.tv_medal_name).startsWith("追剧新星") }
        first.findViewById<android.view.View>(R.id.tv_medal_wear).performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("佩戴成功", ShadowToast.getTextOfLatestToast())
        // Wearing must set medalId 1 on the server's user 1001, and the activity's result code
        // must be 14.
        assertEquals(1, api.user(1001)["medalId"].asInt)
        assertEquals(14, shadowOf(a).resultCode)
    }
}
