/*
 * Pages through message-centre items 20 at a time. autoLoad asks the MessagePresenter for type 0
 * at the current page. onMessageCenter appends the rows, then either marks the footer done or
 * advances page. The load-more listener calls autoLoad again, and a row tap opens
 * MessageInfoActivity with the item's id as _id.
 */
package com.lanlatra.video.modules.index.fragment

import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.video.account.contract.MessageView
import com.lanlatra.video.feature.account.contract.MessagePresenter
import com.lanlatra.video.feature.account.contract.MessageResultView
import com.lanlatra.video.modules.player.adapter.LoadMoreListAdapter
import com.lanlatra.video.modules.user.activity.MessageInfoActivity
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules_index.R

/** The message centre list, a child page of the message tab: a row opens the message's detail. */
@BindPresenter(MessagePresenter::class)
class MessageListFragment : BaseFragment(R.layout.fragment_index_message_list), MessageResultView {

    private val presenter by bindPresenter<MessageView>()
    /**
     * Starts at 1 and grows only after a page that is not the last, so the next load after a
     * failure asks for the same page.
     */
    private var page = 1

    private val adapter = object : LoadMoreListAdapter<MessageCenterBean>() {
        override fun onCreateRowHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(inflate(parent, R.layout.item_like_video)) {}

        override fun onBindRow(holder: RecyclerView.ViewHolder, position: Int) {
            val item = data[position]
            holder.itemView.findViewById<TextView>(R.id.tv_title).text = item.content
            holder.itemView.setOnClickListener {
                // The listener captures the item bound at that moment, so it opens that row's own
                // message.
                startActivity(Intent(context, MessageInfoActivity::class.java).putExtra("_id", item.id))
            }
        }
    }

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = adapter
        // The listener reuses autoLoad, which reads page at call time, so each trigger asks for
        // the next unread page.
        adapter.setOnLoadMoreListener { autoLoad() }
    }

    /** Type 3 is new fans; 0 asks for the notices. Called as (type, page, pageSize). */
    override fun autoLoad() = presenter.loadMessageCenter(0, page, 20)

    override fun onMessageCenter(messageCenterBeanList: BasePageBean<MessageCenterBean>) {
        adapter.addAll(messageCenterBeanList.list)
        if (messageCenterBeanList.isLastPage) {
            adapter.getLoadMoreFooter().loadNoMore()
        } else {
            adapter.getLoadMoreFooter().loadComplete()
            page++
        }
    }

    override fun onLoadError(error: Throwable?, data: Any?) {
        // Only the footer changes; rows already shown stay.
        adapter.getLoadMoreFooter().loadFailed()
    }
}
