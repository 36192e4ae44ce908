/*
 * Exercises the player module's review screens against the server's comments data. It covers the
 * full list with paging and retry, rating through the stars and the edit dialog, likes and the
 * result returned to the caller, and the reviewer's profile page. It also covers the review tab
 * inside PlayerVideoDetailActivity, with sorting, replies, editing and deleting. The helpers
 * comments, comment and likedBy read api.data directly, so each step is checked both on screen and
 * on the server side. await allows 20 s and checks before it idles, unlike IndexTestBase.until.
 */
package com.lanlatra.video.modules.player

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lanlatra.basic.widget.Star
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.modules.index.IndexTestBase
import com.lanlatra.video.modules.player.activity.PlayerVideoDetailActivity
import com.lanlatra.video.modules.player.activity.VideoCommentListActivity
import com.lanlatra.video.modules.player.activity.VideoCommentProfileActivity
import com.lanlatra.video.modules.player.adapter.CommentAdapter
import com.lanlatra.video.modules.player.bean2.Comment
import com.lanlatra.video.modules.player.dialog.CommentEditDialog
import com.lanlatra.video.modules_player.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReviewScreensTest : IndexTestBase() {

    /**
     * The live review list in server data; a change made here is seen by the next request.
     */
    private fun comments() = api.data.getAsJsonObject("comments").getAsJsonArray("list")

    /**
     * Throws NoSuchElementException if no review has that id, which fails the test.
     */
    private fun comment(id: Int) = comments().map { it as JsonObject }.first { it["id"].asInt == id }

    private fun likedBy(o: JsonObject) = o.getAsJsonArray("likedBy").map { it.asInt }

    /** Lays the list out [height] px high (a whole page binds the load-more footer too). */
    private fun RecyclerView.row(position: Int, height: Int = 2000): View {
        // Measures and lays out at a fixed 480 px width, so rows are bound without a window pass;
        // a 30000 px height binds every loaded row and the footer, which starts the next page
        // load.
        measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        layout(0, 0, 480, height)
        // The !! means the position must be bound by this layout.
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the main looper until [done] holds; a busy machine may take a while. */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        // Checks first, so a condition that is already true returns without idling; each round
        // sleeps 10 ms and then idles the looper, so answers posted meanwhile run.
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Opens the list for video 1 with a score of 3.1 passed in, which the header is expected to
     * show as it is.
     */
    private fun startList() = Robolectric.buildActivity(VideoCommentListActivity::class.java,
        Intent().putExtra("video_id", 1).putExtra("video_comment_score", 3.1f)).setup().get()

    @Test
    fun reviewListShowsScoreAndPagesOfTwentyAndRetriesAfterAnError() {
        val list = comments()
        // With the list removed, the first request fails into STATUS_ERROR; the list is put back
        // before the retry view is clicked, the status layout's last child.
        api.data.getAsJsonObject("comments").remove("list")
        val a = startList()
        val sl = a.findViewById<StatusLayout>(R.id.sl)
        await { sl.status == StatusLayout.STATUS_ERROR }
        api.data.getAsJsonObject("comments").add("list", list)
        sl.getChildAt(sl.childCount - 1).performClick()
        val rv = a.findViewById<RecyclerView>(R.id.rv_comment)
        val adapter = rv.adapter as CommentAdapter
        // Pages hold 20 reviews, newest first: the first page runs from id 23 down to 4, and the
        // tall layout loads the 3 remaining ones, so index 22 is id 1.
        await { adapter.data.size == 20 }
        assertEquals("3.1", text(a.window.decorView, R.id.tv_star))
        assertEquals("不足50人点评", text(a.window.decorView, R.id.tv_comment_num))
        assertEquals(23, adapter.data[0].id)
        rv.row(0, 30000)
        await { adapter.data.size == 23 }
        assertEquals(1, adapter.data[22].id)
    }

    @Test
    fun starTapRatesTheVideoAndDismissRestoresTheStars() {
        login(1001)
        val a = startList()
        val adapter = a.findViewById<RecyclerView>(R.id.rv_comment).adapter as CommentAdapter
        await { adapter.data.size == 20 }
        val star = a.findViewById<Star>(R.id.star)
        // Calls the listener as a user change, with fromUser true, which opens CommentEditDialog.
        star.onRatingBarChangeListener.onRatingChanged(star, 4f, true)
        val dialog = ShadowDialog.getLatestDialog() as CommentEditDialog
        dialog.findViewById<EditText>(R.id.et_content).setText("值得一看")
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        val label = a.findViewById<TextView>(R.id.tv_star_label)
        // Submitting reloads the list with the own review first and the label ending in the rated
        // suffix; the server then stores score 4 for member 1001.
        await { label.text.endsWith("已点评") && adapter.data[0].content == "值得一看" }
        assertEquals(4f, comments().map { it as JsonObject }.first { it["memberId"].asInt == 1001 }["score"].asFloat)
        // After the reload only the first page of 20 is back, although the server now holds 24
        // reviews.
        assertEquals(20, adapter.data.size)
        // after the reload, load-more asks for page 2 again: all 24 reviews
        a.findViewById<RecyclerView>(R.id.rv_comment).row(0, 30000)
        await { adapter.data.size == 24 }

        star.rating = 2f
        star.onRatingBarChangeListener.onRatingChanged(star, 2f, true)
        // Dismissing without submitting must bring the stars back from 2 to the last submitted 4.
        ShadowDialog.getLatestDialog().dismiss()
        shadowOf(a.mainLooper).idle()
        assertEquals(4f, star.rating)
    }

    @Test
    fun likeTogglesOnTheServerAndInTheRowAndIsReturned() {
        login(1001)
        val a = startList()
        val rv = a.findViewById<RecyclerView>(R.id.rv_comment)
        await { (rv.adapter as CommentAdapter).data.size == 20 }
        // Row 0 is review 23 in this list's order; liking adds 1001 to its likedBy on the server,
        // and the row then shows one like and is selected.
        rv.row(0).click(R.id.tv_like)
        await { likedBy(comment(23)) == listOf(1001) }
        val like = rv.row(0).findViewById<TextView>(R.id.tv_like)
        assertEquals("赞 1", like.text.toString())
        assertTrue(like.isSelected)
        like.performClick()
        await { likedBy(comment(23)).isEmpty() }
        a.finish()
        // Once a like has been changed, finishing reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
    }

    @Test
    fun reviewerPageShowsTheMemberAndALikeThereReachesTheTab() {
        login(1001)
        val (host, rv) = startTab()
        val adapter = rv.adapter as CommentAdapter
        await { adapter.data.isNotEmpty() }
        val first = adapter.data[0]
        rv.row(0).click(R.id.iv_avatar)
        // The avatar opens the profile for a result, with the reviewer's member id as user_id.
        val started = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(first.memberId, started.getIntExtra("user_id", 0))

        // The profile is built from that same intent; row 1 of its list is expected to be the
        // review first, which the host shows as liked.
        val profile = Robolectric.buildActivity(VideoCommentProfileActivity::class.java, started).setup().get()
        val prv = profile.findViewById<RecyclerView>(R.id.rv_comment)
        await { (prv.adapter?.itemCount ?: 0) > 0 }
        assertEquals("陈默", text(profile.window.decorView, R.id.tv_nickname))
        assertNotNull(profile.findViewById<ImageView>(R.id.iv_head_img).drawable)
        assertEquals("TA的影评 11", text(profile.window.decorView, R.id.tv_comment_num))
        assertTrue(first.isLiked)
        prv.row(1).click(R.id.tv_like)
        await { !likedBy(comment(first.id)).contains(1001) }
        profile.finish()
        val result = shadowOf(profile)
        // Handing the profile's result to the host must update the tab's own Comment object and
        // return the same review by id.
        shadowOf(host).receiveResult(started, result.resultCode, result.resultIntent)
        assertFalse(first.isLiked)
        assertEquals(first.id, result.resultIntent.getParcelableExtra<Comment>("comment")!!.id)
    }

    private fun startTab(video: Int = 1): Pair<PlayerVideoDetailActivity, RecyclerView> {
        val host = Robolectric.buildActivity(PlayerVideoDetailActivity::class.java,
            Intent().putExtra("video_id", video)).setup().get()
        // The review tab is the first child fragment of the host's first fragment; requireView
        // throws if it has not been created yet.
        val tab = host.supportFragmentManager.fragments[0].childFragmentManager.fragments[0]
        return host to tab.requireView().findViewById(R.id.rv_comment)
    }

    @Test
    fun reviewTabSortsExpandsRepliesWritesRepliesAndDeletes() {
        login(1001)
        val (host, rv) = startTab()
        val adapter = rv.adapter as CommentAdapter
        val root = host.window.decorView
        await { adapter.data.size == 20 }
        // The default order puts 20 first; the second order option puts 23 first.
        assertEquals("影评 23", text(root, R.id.tv_tab_comment))
        assertEquals(20, adapter.data[0].id)
        root.findViewById<android.view.ViewGroup>(R.id.ll_order_container).getChildAt(1).performClick()
        await { adapter.data.firstOrNull()?.id == 23 }

        // 23 shows two replies and a "more" row; expanding shows the third; a reply's like
        rv.row(3).performClick()
        await { adapter.data[0].replyMore.isLoadEnd }
        assertTrue(text(rv.row(3), R.id.tv_content).startsWith("陈默"))
        // Row 1 is expected to be the reply stored third in the server's replies array for 23.
        rv.row(1).click(R.id.tv_like)
        await { likedBy(comment(23).getAsJsonArray("replies")[2] as JsonObject) == listOf(1001) }

        // writes a review, then the same review is edited
        root.click(R.id.tv_comment_edit)
        var dialog = ShadowDialog.getLatestDialog() as CommentEditDialog
        val star = dialog.findViewById<Star>(R.id.star)
        star.onRatingBarChangeListener.onRatingChanged(star, 5f, true)
        dialog.findViewById<EditText>(R.id.et_content).setText("第一次看")
        dialog.findViewById<View>(R.id.tv_submit).performClick()
        // The own review then heads the list; own keeps its id for the server checks after it is
        // deleted.
        await { adapter.data.firstOrNull()?.content == "第一次看" }
        val own = adapter.data[0].id
        root.click(R.id.tv_comment_edit)
        dialog = ShadowDialog.getLatestDialog() as CommentEditDialog
        // The same edit button opens the dialog prefilled with the own review once it exists.
        assertEquals("第一次看", dialog.findViewById<EditText>(R.id.et_content).text.toString())

        // replies to the review, then to that reply, then deletes the reply and the review
        rv.row(0).click(R.id.tv_reply)
        val reply = ShadowDialog.getLatestDialog()
        assertEquals("回复@林小夏", reply.findViewById<EditText>(R.id.et_content).hint)
        reply.findViewById<EditText>(R.id.et_content).setText("补充一句")
        reply.findViewById<View>(R.id.tv_send).performClick()
        await { adapter.data.firstOrNull()?.replyCount == 1 }
        rv.row(1).performClick()
        assertEquals("回复@林小夏", ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).hint)
        rv.row(1).click(R.id.tv_delete)
        // Deleting the reply empties both the count and the server array; deleting the review
        // brings 23 back to the top.
        await { adapter.data[0].replyCount == 0 && comment(own).getAsJsonArray("replies").isEmpty }
        rv.row(0).click(R.id.tv_delete)
        await { adapter.data.firstOrNull()?.id == 23 }
        assertTrue(comments().none { (it as JsonObject)["id"].asInt == own })
    }

    @Test
    fun loggedOutWritingOpensLoginAndAfterLoginTheOwnReviewIsEdited() {
        // Video 2 has a single review in server data, and user 1001's text there is what the
        // dialog must show after login.
        val (host, rv) = startTab(2)
        await { (rv.adapter as CommentAdapter).data.size == 1 }
        host.window.decorView.click(R.id.tv_comment_edit)
        assertEquals("com.lanlatra.video.modules.user.activity.OneKeyLoginActivity",
            shadowOf(host).nextStartedActivity.component!!.className)
        login(1001)
        val dialogs = ShadowDialog.getShownDialogs().size
        // Clicks again in every round, because the own review must load after login first; success
        // needs a new dialog prefilled with that text.
        await {
            host.window.decorView.click(R.id.tv_comment_edit)
            ShadowDialog.getShownDialogs().size > dialogs &&
                ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_content).text.toString() == "第一集就入坑"
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    fun allReviewsOpenWithTheOwnReviewOnFiveWholeStars() {
        login(1001)
        val (host, _) = startTab(2)
        // Clicks in every round because the comment extra stays null until the own review has
        // loaded; the click after the loop gives a fresh intent for building the list.
        await {
            host.window.decorView.click(R.id.tv_all_comments)
            shadowOf(host).nextStartedActivity.getParcelableExtra<Comment>("comment") != null
        }
        host.window.decorView.click(R.id.tv_all_comments)
        val list = Robolectric.buildActivity(VideoCommentListActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        assertTrue(text(list.window.decorView, R.id.tv_star_label).endsWith("已点评"))
        val star = list.findViewById<Star>(R.id.star)
        // 4 is the own review's score for video 2 in server data.
        assertEquals(4f, star.rating)
        // the stars get all the width they ask for
        val width = star.width
        // A spec of 0 is UNSPECIFIED in both directions, so measuredWidth is the width the stars
        // ask for; matching the laid-out width shows they were not cut.
        star.measure(0, 0)
        assertEquals(star.measuredWidth, width)
    }
}
