/*
 * Drives the watch-together room screen under Robolectric, against a local ApiServer whose JSON
 * state sits in api.data, and against ImServer's chat rooms. Each test resets ImServer, starts the
 * server on a free port, points URLConfig at it and signs in user 1001 through both the server
 * session and GlobalStore. Other users act through post() with their own token and through direct
 * ImServer calls, so the activity sees their changes only through the server or the IM room.
 * Requests finish off the main thread, so every check that depends on them waits through until(),
 * which keeps advancing the paused main looper until its condition holds.
 */
package com.lanlatra.video.modules.room

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.animation.Transformation
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.stub.api.ApiServer
import com.lanlatra.video.modules.player.activity.PlayerVideoDetailActivity
import com.lanlatra.video.modules.room.action.TransparentActivity
import com.lanlatra.video.modules.room.activity.PlayerRoomDetailActivity
import com.lanlatra.video.modules.room.bean.PlayerStatusBean
import com.lanlatra.video.modules.room.dialog.PrivatePasswordDialog
import com.lanlatra.video.modules_player.R
import io.rong.imlib.ImServer
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The watch-together room; this app is user 1001, the tests play user 1002 through the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class PlayerRoomDetailActivityTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so rooms created by one test are not seen by
     * the next.
     */
    private lateinit var api: ApiServer

    @Before
    fun setUp() {
        // Clearing ImServer first keeps members and entries from an earlier test out of the
        // lookups the tests make by room id.
        ImServer.reset()
        // Port 0 lets the system pick a free port; api.port() then reports it to both URLConfig
        // and post().
        api = ApiServer().start(0)
        URLConfig.setBaseUrl("http://127.0.0.1:${api.port()}/")
        // The server session and the User put in GlobalStore must agree, so the activity and the
        // server both treat this device as 1001.
        api.setSession(1001)
        GlobalStore.getInstance().put(User::class.java, Gson().fromJson(api.user(1001), User::class.java))
    }

    @After
    fun tearDown() = api.stop()

    /**
     * Polls done() with a ten-second wall-clock limit: each round advances the main looper by 20
     * ms of virtual time so posted callbacks and delays run, then sleeps 5 ms of real time so work
     * on other threads can progress. It fails with 'timed out' once the limit passes; a condition
     * that is already true returns at once without idling.
     */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(5)
        }
    }

    /** A request with a user's token (1002 by default: another device). */
    private fun post(path: String, form: String, token: String = "tk-1002"): JsonObject {
        // Goes to the server over HTTP without the app, so the activity learns of the change only
        // through the server or the IM room.
        val c = URL("http://127.0.0.1:${api.port()}/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        // The server picks the acting user from this header; the default token acts as 1002.
        c.setRequestProperty("token", token)
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(form.toByteArray()) }
        // Reads the whole body and parses it as one JSON object; an error status makes inputStream
        // throw and fails the test.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /**
     * setup() runs create, start and resume and makes the window visible, so the activity has
     * already sent its first requests when this returns.
     */
    private fun start(intent: Intent): ActivityController<PlayerRoomDetailActivity> =
        Robolectric.buildActivity(PlayerRoomDetailActivity::class.java, intent).setup()

    /** Opens the room page until the IM room is joined, the video loaded and playing. */
    private fun open(intent: Intent, roomId: () -> String) = loaded(start(intent), roomId)

    /**
     * Waits for all three together: the video detail has arrived, 1001 is listed in the IM room
     * that roomId() names, and the player reports state 3. roomId is a function because a new
     * room's id exists only once the server has created it.
     */
    private fun loaded(room: ActivityController<PlayerRoomDetailActivity>, roomId: () -> String) = room.also {
        val a = room.get()
        until { a.videoDetail != null && ImServer.room(roomId()).members.contains("1001") && a.playerController.videoView.currentPlayState == 3 }
    }

    /** Video 2's detail page, and the room its 一起看 entry starts. */
    private fun watchTogether(): Intent {
        // The room is reached as a user reaches it: from video 2's detail page, once that page has
        // its detail.
        val detail = Robolectric.buildActivity(PlayerVideoDetailActivity::class.java, Intent().putExtra("video_id", 2)).setup().get()
        until { detail.videoDetail != null }
        detail.findViewById<View>(R.id.tv_watch_together).performClick()
        // Robolectric records the started intent instead of launching it, so the caller opens the
        // room with it through open().
        return shadowOf(detail).nextStartedActivity.also { assertEquals(PlayerRoomDetailActivity::class.java.name, it.component!!.className) }
    }

    /**
     * The last entry of the server's room list; the master tests read it after creating a room and
     * use it as that room's id.
     */
    private fun lastRoom() = api.data.getAsJsonObject("rooms").getAsJsonArray("list").last().asJsonObject["roomId"].asString

    /**
     * Creates a new room as 1001 from the watch-together entry and returns the activity once it
     * has loaded.
     */
    private fun master() = open(watchTogether()) { lastRoom() }.get()

    /**
     * Targets room 9001 with password 1234, which the join below accepts; the extra keys are the
     * ones the activity reads.
     */
    private fun memberIntent() = Intent().putExtra("player_video_room_id", "9001").putExtra("player_video_private_room_possword", "1234")

    private fun member() = open(memberIntent()) { "9001" }.get()

    /**
     * The master's shared playback status, kept as the masterVideoStatusByUserId entry of the IM
     * room and parsed with Gson.
     */
    private fun status(room: String) = Gson().fromJson(ImServer.room(room).entries["masterVideoStatusByUserId"], PlayerStatusBean::class.java)

    private fun text(a: PlayerRoomDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun memberCount(a: PlayerRoomDetailActivity) = a.findViewById<RecyclerView>(R.id.rv_room_member).adapter!!.itemCount

    /**
     * Checks the alert a finished room leaves behind. After 600 ms of idling, the next activity
     * the application started must be TransparentActivity, and setting it up must show an
     * AlertDialog with the given message.
     */
    private fun alertStarted(message: String) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(TransparentActivity::class.java.name, started.component!!.className)
        Robolectric.buildActivity(TransparentActivity::class.java, started).setup()
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun createRoomAsMasterPlaysFirstEpisodeAndOpensShare() {
        // A new room starts at episode index 0 and shows the private switch to its master; the
        // first chat row has type 0.
        val a = master()
        assertEquals("剧集：长夜", text(a, R.id.tv_vod_name))
        assertEquals(0, a.playerController.playerPos)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.sb_private).visibility)
        assertEquals(0, a.chatAdapter.data[0].type)
        // The share dialog is already open with no tap, so it is the latest dialog; copying puts
        // the invite text, ending in the new room's id, on the clipboard.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_share_copy_link).performClick()
        val clip = (a.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("快来放映厅和我一起看剧吧，房间号：" + lastRoom(), clip.getItemAt(0).text)
    }

    @Test
    fun joinByIdFailsWithWrongPasswordAndSucceedsWithRightOne() {
        // Password 0000 is refused: the activity finishes by itself with result code 11, and the
        // rejection shows as an alert.
        val wrong = start(Intent().putExtra("player_video_room_id", "9001").putExtra("player_video_private_room_possword", "0000")).get()
        until { wrong.isFinishing }
        assertEquals(11, shadowOf(wrong).resultCode)
        alertStarted("房间密码错误")
        // The same room opens with 1234; a member gets no private switch, and the member list then
        // holds two entries.
        val a = member()
        assertEquals(View.GONE, a.findViewById<View>(R.id.sb_private).visibility)
        assertEquals(2, memberCount(a))
    }

    @Test
    fun enterByInvitation() {
        // Joining as 1001 through the server returns the invitation bean in its data field, which
        // is what the invite extra carries.
        val invite = Gson().fromJson(post("room/join", "roomId=9001&password=1234&jumpCheck=0", "tk-1001")["data"], InviteVideoChatRoomBean::class.java)
        val a = open(Intent().putExtra("player_video_invite_room", invite)) { "9001" }.get()
        // Entering through an invitation makes this device a plain member.
        assertFalse(a.isRoomMaster())
        assertEquals(2, memberCount(a))
        // The second member's avatar has been loaded into its ImageView, reached through the
        // item() layout helper.
        val avatar = a.findViewById<RecyclerView>(R.id.rv_room_member).item(1).findViewById<ImageView>(R.id.iv_member_avatar)
        assertNotNull(avatar.drawable)
    }

    @Test
    fun chatMessagesShowOnBothSidesWithTheirTypes() {
        val a = master()
        // 1002 joins the IM room directly so that it can send messages there.
        ImServer.join("1002", lastRoom())
        // A message with an anonymous, empty MessageContent arrives before the text. The wait
        // below only needs the text to end up last, where another user's message has type 2.
        ImServer.deliver(Message.obtain(lastRoom(), Conversation.ConversationType.CHATROOM, object : MessageContent() {}).apply { senderUserId = "1002" })
        ImServer.send("1002", lastRoom(), "你好", "周一舟")
        until { a.chatAdapter.data.last().content == "你好" }
        assertEquals(2, a.chatAdapter.data.last().type)
        // A message typed and sent here is added with type 3 and reaches the IM room with 1001 as
        // its sender.
        a.findViewById<EditText>(R.id.et_chat_input).setText("欢迎")
        a.findViewById<View>(R.id.tv_chat_send).performClick()
        until { a.chatAdapter.data.last().content == "欢迎" }
        assertEquals(3, a.chatAdapter.data.last().type)
        assertEquals("1001", ImServer.room(lastRoom()).messages.last().senderUserId)
    }

    @Test
    fun memberJoinAndQuitUpdateListNoticeAndCount() {
        val a = master()
        val room = lastRoom()
        // The member joins through both the server and the IM room. The list then grows to two, a
        // notice row of type 1 is added to the chat, and the title shows the count as the string
        // '2'.
        post("room/join", "roomId=$room&jumpCheck=0")
        ImServer.join("1002", room)
        until { memberCount(a) == 2 }
        assertEquals("一起来看剧啦", a.chatAdapter.data.last().content)
        assertEquals(1, a.chatAdapter.data.last().type)
        assertEquals("2", a.playerController.mPlayerVideoRoomTitleControllerView!!.mMemberCount)
        // Leaving through both drops the list and the title count back to 1.
        post("room/quit", "roomId=$room")
        ImServer.quit("1002", room)
        until { memberCount(a) == 1 }
        assertEquals("1", a.playerController.mPlayerVideoRoomTitleControllerView!!.mMemberCount)
    }

    @Test
    fun masterBroadcastsPauseAndAnswersResync() {
        val a = master()
        val room = lastRoom()
        // Pausing on the master writes the shared status at once, addressed to 'all' with play
        // state 2, so no wait is needed.
        a.playerController.controlWrapper.pause()
        assertEquals("all", status(room).userId)
        assertEquals(2, status(room).playState)
        // A memberSync entry from 1002 asks for the position; the master answers with a status
        // addressed to 1002 that carries its current player position.
        ImServer.setEntry(room, "memberSync", "{\"userId\":1002,\"type\":1}")
        until { status(room).userId == "1002" }
        assertEquals(a.playerController.videoView.currentPosition, status(room).progress)
    }

    @Test
    fun memberFollowsMasterPlayPauseAndEpisodeAndAsksResync() {
        val a = member()
        val view = a.playerController.videoView
        // A status addressed to 'all' moves the member to episode index 1, playing from at least
        // 60000 ms.
        ImServer.setEntry("9001", "masterVideoStatusByUserId", "{\"userId\":\"all\",\"episodePos\":1,\"progress\":60000,\"playState\":1}")
        until { a.playerController.playerPos == 1 && view.currentPlayState == 3 }
        assertTrue(view.currentPosition >= 60000)
        // The address is also matched in upper case: 'ALL' with play state 2 brings the player to
        // state 4.
        ImServer.setEntry("9001", "masterVideoStatusByUserId", "{\"userId\":\"ALL\",\"episodePos\":1,\"progress\":61000,\"playState\":2}")
        until { view.currentPlayState == 4 }
        // Asking for a resync writes memberSync with this device's id 1001 and type 1, and shows a
        // toast.
        a.syncProgress()
        assertEquals("{\"userId\":1001,\"type\":1}", ImServer.room("9001").entries["memberSync"])
        assertEquals("正在同步房主的进度中...", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun masterTurnsRoomPrivateWithFourCharactersAndPublicAgain() {
        val a = master()
        // This is the server's own entry for the new room, so reading it again after each change
        // shows what the server stored.
        val room = api.data.getAsJsonObject("rooms").getAsJsonArray("list").last().asJsonObject
        a.findViewById<View>(R.id.tv_private).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PrivatePasswordDialog
        // A two-character password is refused inside the dialog, with an error line asking for
        // four.
        dialog.findViewById<EditText>(R.id.et_room_password).setText("12")
        dialog.findViewById<View>(R.id.tv_room_password_confirm).performClick()
        assertEquals("请输入4位密码", dialog.findViewById<TextView>(R.id.tv_room_password_error).text.toString())
        dialog.findViewById<EditText>(R.id.et_room_password).setText("1234")
        dialog.findViewById<View>(R.id.tv_room_password_confirm).performClick()
        // Four characters are accepted: the label switches to the private text, and the server
        // holds 1234 as the password.
        until { text(a, R.id.tv_private) == "私密放映厅" }
        assertEquals("1234", room["password"].asString)
        // On a private room the same tap asks for confirmation instead of a password; confirming
        // sets the server's room type to 1 and restores the public label.
        a.findViewById<View>(R.id.tv_private).performClick()
        val confirm = ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("公开")
        confirm.performClick()
        until { text(a, R.id.tv_private) == "公开放映厅" }
        assertEquals(1, room["type"].asInt)
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case, so the
     * exact text is compared again; first() throws when nothing matches.
     */
    private fun View.findViewWithText(text: String): View {
        val found = ArrayList<View>()
        findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        return found.first { (it as TextView).text == text }
    }

    @Test
    fun pickedEpisodePlaysAndPanelReversesAndCloses() {
        val a = master()
        val panel = a.findViewById<LinearLayout>(R.id.ll_anthology_layout)
        val title = a.playerController.mPlayerVideoRoomTitleControllerView!!
        // Showing the controls makes the title bar visible, so that hiding it after a pick can be
        // observed.
        a.playerController.controlWrapper.toggleShowState()
        assertEquals(View.VISIBLE, title.visibility)
        a.findViewById<View>(R.id.tv_room_anthology).performClick()
        assertEquals(View.VISIBLE, panel.visibility)
        val list = a.findViewById<RecyclerView>(R.id.rv_anthology)
        // Row 1 is the second episode; the player and the shared status both change at once, and
        // the title bar is hidden.
        list.item(1).performClick()
        assertEquals(1, a.playerController.playerPos)
        assertEquals(1, status(lastRoom()).episodePos)
        assertEquals(View.GONE, title.visibility)
        // Reversing the order relabels the button and puts '第2集' at row 0.
        a.findViewById<View>(R.id.tv_sort).performClick()
        assertEquals("正序", text(a, R.id.tv_sort))
        assertEquals("第2集", (list.item(0) as TextView).text)
        a.findViewById<View>(R.id.iv_close_anthology).performClick()
        // the exit animation runs to its end (no frames are drawn here)
        val now = SystemClock.uptimeMillis()
        // The exit animation is stepped by hand. The first call starts it at now; the second, 1000
        // ms later, lands past its end, so its end handling runs and the panel ends up GONE.
        panel.animation.getTransformation(now, Transformation())
        panel.animation.getTransformation(now + 1000, Transformation())
        assertEquals(View.GONE, panel.visibility)
    }

    /**
     * Gives the list a size by hand so its holders are bound: unspecified measure specs, then a
     * 600 by 600 layout. Only rows that fit in that area have holders, and the !! fails for any
     * other position.
     */
    private fun RecyclerView.item(position: Int): View {
        measure(0, 0)
        layout(0, 0, 600, 600)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun backConfirmsAndLeavingQuitsTheRoom() {
        val a = master()
        val room = lastRoom()
        // Back asks for confirmation first; confirming finishes the page, and the IM room
        // disappears once the master has left it.
        a.onBackPressed()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewWithText("确认").performClick()
        assertTrue(a.isFinishing)
        until { !ImServer.exists(room) }
    }

    @Test
    fun recreatedRoomOpensNoDialogByItselfAndStillOpensItsOwn() {
        // The controller is kept so the same room page can be recreated.
        val room = open(watchTogether()) { lastRoom() }
        // After a recreate the page loads again, and no CommonDialog has been shown by itself.
        loaded(room.recreate()) { lastRoom() }
        assertTrue(ShadowDialog.getShownDialogs().none { it is CommonDialog })
        // a password dialog left open on a page that is then recreated does not block the next page's
        room.get().findViewById<View>(R.id.tv_private).performClick()
        loaded(room.recreate()) { lastRoom() }
        room.get().findViewById<View>(R.id.tv_private).performClick()
        // The taps on the old and the new page instances each count as a shown
        // PrivatePasswordDialog.
        assertEquals(2, ShadowDialog.getShownDialogs().count { it is PrivatePasswordDialog })
        room.pause().stop().destroy()
    }

    @Test
    fun retryAfterAFailedVideoLoadStaysInTheRoom() {
        // Removing the videos collection makes the video request fail, so the page shows its error
        // state and stays open; the value is put back before the retry.
        val videos = api.data.remove("videos")
        val room = start(memberIntent())
        val sl = room.get().findViewById<View>(R.id.fl_container).parent as StatusLayout
        until { sl.status == StatusLayout.STATUS_ERROR }
        api.data.add("videos", videos)
        // The last child of the StatusLayout is the view whose tap retries.
        sl.getChildAt(sl.childCount - 1).performClick()
        // The retry loads the video on the same controller, and the page stays open in room 9001.
        assertFalse(loaded(room) { "9001" }.get().isFinishing)
    }

    @Test
    fun dismissedRoomFinishesWithResult14AndAlert() {
        val a = member()
        // 1002 leaving room 9001 through the server dismisses it for this member. The page
        // finishes with code 14, returns the room id in its result and leaves the dismissal alert.
        post("room/quit", "roomId=9001")
        until { a.isFinishing }
        assertEquals(14, shadowOf(a).resultCode)
        assertEquals("9001", shadowOf(a).resultIntent.getStringExtra("player_video_room_id"))
        alertStarted("该房间已被房主解散了")
    }

    @Test
    fun kickByAnotherSignInFinishesWithToastAndSendsNoQuit() {
        // Started without open(), so the test waits only for the IM join and not for the video.
        val controller = start(Intent().putExtra("player_video_room_id", "9001").putExtra("player_video_private_room_possword", "1234"))
        until { ImServer.room("9001").members.contains("1001") }
        // The page is paused first, so the sign-in elsewhere reaches a page in the background.
        controller.pause()
        // A sign-in elsewhere ends this page with a toast that has the kick prefix, and 1001 stays
        // in the IM member list because no quit is sent.
        ImServer.signInElsewhere()
        until { controller.get().isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("你已被踢出房间("))
        assertTrue(ImServer.room("9001").members.contains("1001"))
    }
}
