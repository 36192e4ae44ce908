/*
 * Shows a paged list of entries requested from the presenter with type 3, and lets the user follow
 * or unfollow members from it. notifyAttached asks for the current page, and the presenter answers
 * through onMessageCenter or onError. The page counter advances only after a non-final page
 * arrives, so retry and load-more both re-request whatever page has not yet succeeded. A follow
 * tap stores its row in selectedPosition before calling the presenter, and onUpdateResult reads it
 * back.
 */
package com.lanlatra.video.modules.user.activity

import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.feature.account.adapter.MessageFansAdapter
import com.lanlatra.video.feature.account.contract.MessagePresenter
import com.lanlatra.video.feature.account.contract.MessageResultView
import com.lanlatra.video.account.contract.MessageView
import com.lanlatra.video.modules.user.bean.MessageCenterBean
import com.lanlatra.video.modules_user.R
import lib.view.binding.delegate.bindView

@BindPresenter(MessagePresenter::class)
internal class MessageFansActivity : BaseActivity(R.layout.activity_message_fans), MessageResultView {
    private val recyclerView: RecyclerView by bindView(R.id.rv_list)
    private val adapter = MessageFansAdapter()
    private val presenter: MessageView by lazyPresenter()
    private var page = 1
    private val messageType = 3
    /**
     * Stays -1 until the first follow tap, then holds the row that onUpdateResult changes.
     */
    private var selectedPosition = -1
    private lateinit var statusLayout: StatusLayout

    override fun notifyCreated() {
        recyclerView.adapter = adapter
        statusLayout = StatusLayout.createDefaultStatusLayout(recyclerView)
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener { notifyAttached() }
        adapter.setOnLoadMoreListener { notifyAttached() }
        adapter.setOnFollowClickListener { position, memberId, followType ->
            selectedPosition = position
            presenter.followMember(memberId, followType)
        }
    }

    override fun onError(error: Throwable?, extra: Any?) {
        // An empty adapter means no rows are on screen, so the whole area shows the error with its
        // retry; otherwise only the footer reports failure and the loaded rows stay visible.
        if (adapter.isEmpty()) {
            statusLayout.showError()
        } else {
            adapter.getLoadMoreFooter().loadFailed()
        }
    }

    override fun notifyAttached() {
        presenter.loadMessageCenter(messageType, page, 20)
    }

    override fun onMessageCenter(messageCenterBeanList: BasePageBean<MessageCenterBean>) {
        val list = messageCenterBeanList.list
        adapter.addAll(list)
        statusLayout.showContent()
        // The showContent above is replaced by the empty view when the first page is also the last
        // and has no rows.
        if (messageCenterBeanList.isLastPage) {
            if (adapter.isEmpty()) {
                statusLayout.showEmpty()
            } else {
                adapter.getLoadMoreFooter().loadNoMore()
            }
        } else {
            adapter.getLoadMoreFooter().loadComplete()
            // Example: page 1 arrives with 20 rows and is not last, so page becomes 2 for the next
            // load-more.
            page++
        }
    }

    override fun onUpdateResult(index: Int, value: Int, success: Boolean) {
        if (success) {
            adapter.updateFollowStatus(selectedPosition, value)
        }
    }
}
