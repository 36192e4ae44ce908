/*
 * Covers the signed-in user's profile screens against IndexTestBase's local server: editing the
 * profile and avatar, signing out, and the personal page's tabs. Each test changes something on
 * screen, waits with until() for the request, then reads the server's JSON state and, where the
 * app keeps it, User.current(). Dialogs and activities the screens start are driven by hand
 * through Robolectric shadows, and their results are passed back.
 */
package com.lanlatra.video.modules.user

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.bean.User
import com.lanlatra.video.modules.index.IndexTestBase
import com.lanlatra.video.modules.user.activity.PersonalInforActivity
import com.lanlatra.video.modules.user.activity.PersonalPageActivity
import com.lanlatra.video.modules_user.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PersonalTest : IndexTestBase() {

    @Test
    fun profileEditsAndAvatarAreSentAndShownAfterSave() {
        login(1001)
        // Writes a 2048-byte picture to the shared Pictures folder; the saved avatarSize below
        // matches its length.
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png").apply {
            parentFile!!.mkdirs(); writeBytes(ByteArray(2048) { it.toByte() })
        }
        val c = Robolectric.buildActivity(PersonalInforActivity::class.java).setup()
        val a = c.get()
        val text = { id: Int -> a.findViewById<TextView>(id).text.toString() }
        // The phone number appears once the screen's user request has answered, so editing starts
        // from loaded data.
        until { text(R.id.tv_phone) == "13800001001" }
        a.findViewById<EditText>(R.id.tv_user_name).setText("夏夏")
        a.findViewById<EditText>(R.id.ed_sign).setText("爱看剧")
        // The counter shows the signature's length against 400; '爱看剧' is 3 characters.
        assertEquals("3/400", text(R.id.tv_limit))

        a.findViewById<View>(R.id.lly_gender).performClick()
        val gender = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 0 shows as '男' and is stored as gender '1'.
        shadowOf(gender.listView).performItemClick(0)
        gender.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { text(R.id.tv_gender) == "男" }

        a.findViewById<View>(R.id.lly_birthday).performClick()
        val date = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so 2 is March: 2000-03-25, which falls in 白羊座.
        date.updateDate(2000, 2, 25)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        until { text(R.id.tv_birthday) == "2000-03-25" }
        assertEquals("白羊座", text(R.id.tv_constellation))

        a.findViewById<View>(R.id.lly_area).performClick()
        // The area screen is started from the intent the tap recorded; picking row 1 of its four
        // entries chooses '上海'.
        val area = Robolectric.buildActivity(Class.forName(shadowOf(a).nextStartedActivity.component!!.className) as Class<android.app.Activity>,
            Intent()).setup().get()
        val list = area.findViewById<ListView>(R.id.lv_area)
        until { list.adapter?.count == 4 }
        shadowOf(list).performItemClick(1)
        // Pausing and resuming the profile screen makes it show the picked area.
        c.pause().resume()
        assertEquals("上海", text(R.id.tv_area))

        a.findViewById<View>(R.id.rly_user_header).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_album).performClick()
        val pick = shadowOf(a).nextStartedActivityForResult
        // a picture that can't be read leaves saving possible
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putStringArrayListExtra("select_result", arrayListOf("/gone.png")))
        until { a.findViewById<View>(R.id.tv_complete).isEnabled }
        // The screen that the album request targets is run with that same intent, and its result
        // code and data are handed back as the answer.
        val clip = Robolectric.buildActivity(Class.forName(pick.intent.component!!.className) as Class<android.app.Activity>, pick.intent).setup().get()
        shadowOf(a).receiveResult(pick.intent, shadowOf(clip).resultCode, shadowOf(clip).resultIntent)
        until { a.findViewById<View>(R.id.tv_complete).isEnabled }

        // Saving sends every field, finishes the screen and updates User.current() as well as the
        // server.
        a.findViewById<View>(R.id.tv_complete).performClick()
        until { a.isFinishing }
        val saved = api.user(1001)
        assertEquals(listOf("夏夏", "1", "2000-03-25", "上海", "白羊座", "爱看剧", "2048"),
            listOf("nickname", "gender", "birthday", "area", "constellation", "signature", "avatarSize").map { saved[it].asString })
        assertEquals("夏夏", User.current().nickname)
        assertEquals("上海", User.current().area)
    }

    @Test
    fun logoutClearsTheUser() {
        login(1001)
        val signedIn = User.current()
        val a = Robolectric.buildActivity(PersonalInforActivity::class.java).setup().get()
        until { User.current() !== signedIn } // the screen's own refresh of the user has arrived
        a.findViewById<View>(R.id.btn_out_login).performClick()
        // Confirming sign-out clears the local user and sets the server's session user id to 0.
        find(ShadowDialog.getLatestDialog().window!!.decorView, "确定")!!.performClick()
        until { a.isFinishing }
        assertFalse(User.isLogin())
        assertEquals(0, api.data.getAsJsonObject("session")["userId"].asInt)
    }

    @Test
    fun personalPageTabsPageInDeleteRemovesAndLikeToggles() {
        login(1001)
        // 1001's own page; its first tab lists four rows.
        val a = Robolectric.buildActivity(PersonalPageActivity::class.java, Intent().putExtra("user_id", "1001")).setup().get()
        val rv = { a.findViewById<RecyclerView>(R.id.rv_list) }
        until { rv().adapter!!.itemCount == 4 }
        until { rv().findViewHolderForAdapterPosition(2) != null }
        val row = { p: Int -> rv().findViewHolderForAdapterPosition(p)!!.itemView }
        val likes = api.data.getAsJsonObject("user").getAsJsonArray("likes")
        // Liking row 0 adds a like on the server, taking the count from 1 to 2, and a second tap
        // removes it again.
        row(0).findViewById<View>(R.id.tv_like).performClick()
        until { likes.size() == 2 }
        row(0).findViewById<View>(R.id.tv_like).performClick()
        until { likes.size() == 1 }
        // the reply's own text reaches the server
        row(1).findViewById<EditText>(R.id.et_reply).setText("说得好")
        row(1).findViewById<View>(R.id.tv_send).performClick()
        val replies = api.data.getAsJsonObject("user").getAsJsonArray("replies")
        until { replies.size() == 1 }
        assertEquals("说得好", replies[0].asJsonObject["content"].asString)
        // Deleting row 2 removes interaction 3 on the server and shrinks the list to 3.
        row(2).findViewById<View>(R.id.tv_delete).performClick()
        until { rv().adapter!!.itemCount == 3 }
        assertTrue(api.data.getAsJsonObject("user").getAsJsonArray("interactions").none { it.asJsonObject["id"].asInt == 3 })

        // The like tab has three rows, and the first is titled '山海追光'.
        a.findViewById<View>(R.id.tv_tab_like).performClick()
        until { rv().adapter!!.itemCount == 3 }
        until { rv().findViewHolderForAdapterPosition(0) != null }
        assertEquals("山海追光", row(0).findViewById<TextView>(R.id.tv_title).text)
    }
}
