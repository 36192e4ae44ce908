package com.lanlatra.video.modules.index.fragment

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.video.modules_index.R

/**
 * The message page (tab 2), in its plainest form: the unread counts it is given, and its own back
 * stack of child pages in fl_message_container.
 */
class MessageFragment : BaseFragment(R.layout.fragment_index_message) {

    private var count: MessageCountType? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showCount()
    }

    fun updateCount(count: MessageCountType) {
        this.count = count
        showCount()
    }

    private fun showCount() {
        val count = count ?: return
        view?.findViewById<TextView>(R.id.tv_message_count)?.text =
            "评论 ${count.commentCount}  回复 ${count.replyCount}  点赞 ${count.likeCount}  " +
                    "关注 ${count.followCount}  系统 ${count.systemCount}"
    }

    fun hasBackStack(): Boolean = isAdded && childFragmentManager.backStackEntryCount > 0

    fun popBack() {
        childFragmentManager.popBackStack()
    }
}
