/*
 * Shows unread counts per message kind and hosts child pages. Counts arrive through updateCount
 * and are kept in count, so a count given before the view exists is drawn once onViewCreated calls
 * showCount. The fans and settings rows open activities, while the system row pushes a
 * MessageListFragment onto the child back stack. The host can check that stack with hasBackStack
 * and unwind it with popBack.
 */
package com.lanlatra.video.modules.index.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules.user.activity.MessageFansActivity
import com.lanlatra.video.modules.user.activity.MessageNoticeActivity
import com.lanlatra.video.modules_index.R

/**
 * The message page (tab 2), in its plainest form: a row per kind with the unread counts it is given
 * (new fans and system notices open their lists) and the settings row, and its own back stack of
 * child pages in fl_message_container.
 */
class MessageFragment : BaseFragment(R.layout.fragment_index_message) {

    private var count: MessageCountType? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showCount()
    }

    override fun bindClickListeners() {
        setClickListener(R.id.tv_message_fans) { startActivity(Intent(context, MessageFansActivity::class.java)) }
        setClickListener(R.id.tv_message_setting) { startActivity(Intent(context, MessageNoticeActivity::class.java)) }
        setClickListener(R.id.tv_message_system) {
            childFragmentManager.beginTransaction()
                .add(R.id.fl_message_container, MessageListFragment()).addToBackStack(null).commit()
        }
    }

    fun updateCount(count: MessageCountType) {
        this.count = count
        showCount()
    }

    private fun showCount() {
        // Returns quietly until both a count and a view exist. The view check matters because
        // updateCount may come before onCreateView or after onDestroyView.
        val count = count ?: return
        val view = view ?: return
        view.findViewById<TextView>(R.id.tv_message_comment).text = "评论 ${count.commentCount}"
        view.findViewById<TextView>(R.id.tv_message_reply).text = "回复 ${count.replyCount}"
        view.findViewById<TextView>(R.id.tv_message_like).text = "点赞 ${count.likeCount}"
        view.findViewById<TextView>(R.id.tv_message_fans).text = "新增粉丝 ${count.followCount}"
        view.findViewById<TextView>(R.id.tv_message_system).text = "系统通知 ${count.systemCount}"
    }

    /**
     * isAdded is checked first because childFragmentManager throws on a fragment that is not
     * attached.
     */
    fun hasBackStack(): Boolean = isAdded && childFragmentManager.backStackEntryCount > 0

    fun popBack() {
        childFragmentManager.popBackStack()
    }
}
