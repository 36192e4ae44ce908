/*
 * Shows a user's interactions in a swipe-to-refresh RecyclerView, fetched 20 per page from the
 * bound presenter, and routes the adapter's reply, delete and like events to presenter calls
 * chosen by an integer type. Two fields drive paging: refreshRequested makes the next request ask
 * for page 1 and makes its result replace the list, while page holds the next page to fetch and
 * advances only when a page that is not the last arrives. The presenter answers through the
 * UserProfileView callbacks below, which update the adapter, the load-more footer and the status
 * layout.
 */
package com.lanlatra.video.personal.page

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.fragment.BaseFragment
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.bindPresenter
import com.lanlatra.basic.util.simpleLazy
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.video.feature.account.adapter.InteractionAdapter
import com.lanlatra.video.account.contract.PersonalPageContract
import com.lanlatra.video.account.contract.UserInteractionView
import com.lanlatra.video.account.contract.UserProfileView
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.widget_lib.RefreshHelper
import lib.view.binding.delegate.bindView

@BindPresenter(PersonalPageContract::class)
class PersonalInteractionFragment : BaseFragment(R.layout.fragment_personal_page_interaction), UserProfileView {

    /**
     * Set by pull-to-refresh and by retry, and read by loadPage to request page 1. It is cleared
     * only when showInteractionList handles a result, so after a failed refresh the next load
     * still starts from page 1.
     */
    private var refreshRequested: Boolean = false

    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)

    private val refreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)

    /**
     * Falls back to -1 when the fragment has no arguments, as when it was not created through
     * newInstance.
     */
    private val userId: Int by simpleLazy { arguments?.getInt("user_id") ?: -1 }

    private val statusLayout by simpleLazy { StatusLayout.wrap(refreshLayout) }

    private val adapter = InteractionAdapter()

    private val presenter by bindPresenter<UserInteractionView>()

    /**
     * Next page to request; it starts at 1 and grows by one after each page that is not the last,
     * so after two full pages it is 3.
     */
    private var page: Int = 1

    override fun initView() {

        // The user id is set before the adapter is attached and before the first load.
        adapter.setUserId(userId)

        recyclerView.adapter = adapter

        RefreshHelper.setOnRefreshListener(refreshLayout) {
            refreshRequested = true
            loadPage()
        }
        // The loading view stays until the first result or error replaces it.
        statusLayout.showLoading()
        statusLayout.setRetryOnClickListener {
            refreshRequested = true
            loadPage()
        }

        adapter.setOnLoadMoreListener {
            loadPage()
        }

        // refreshRequested is still false here, so the first request asks for page, which is 1.
        loadPage()

        // the last argument tells which kind of interaction the text belongs to
        adapter.setOnReplySendListener { id, parentId, text, type ->
            when (type) {
                1 -> presenter.commentOnVideo(
                    id,
                    parentId,
                    text ?: ""
                )
                2 -> presenter.replyToComment(
                    id,
                    parentId,
                    text ?: ""
                )
                3 -> presenter.editComment(
                    id,
                    parentId,
                    text ?: ""
                )
            }

        }


        // Chooses the presenter removal call by the item's type; any other type does nothing.
        adapter.setOnDeleteClickListener {
            if (it.type == 1) {
                presenter.removeComment(it)
            } else if (it.type == 2) {
                presenter.removeReply(it)
            } else if (it.type == 3) {
                presenter.deleteRecord(it)
            }
        }

        // Same dispatch by type: types 1 and 3 pass commentId, and type 2 passes replyId.
        adapter.setOnLikeClickListener {
            if (it.type == 1) {
                presenter.likeComment(it.commentId, it.videoId)
            } else if (it.type == 2) {
                presenter.likeReply(it.replyId, it.videoId)
            } else if (it.type == 3) {
                presenter.likeRecord(it.commentId, it.videoId)
            }
        }
    }

    // a requested refresh always starts again from the first page
    protected fun loadPage() {
        // After pages 1 and 2 have arrived, page is 3 and a load-more asks for 3, while a
        // pull-to-refresh asks for 1.
        val currentPage = if (refreshRequested) 1 else page
        presenter.loadInteractions(userId, currentPage, 20)
    }

    override fun showInteractionList(list: BasePageBean<InteractionListBean>) {
        if (refreshRequested) {
            // A refreshed result resets load-more and rebuilds the rows from this page alone; page
            // drops to 1, and the increment below then makes it 2 when more pages exist.
            adapter.loadMoreHelper().reset()
            refreshRequested = false
            page = 1
            adapter.clear()
            adapter.replaceData(list.list)
        } else {
            adapter.addData(list.list)
        }
        statusLayout.showContent()
        // An empty last page shows the empty view; a non-empty last page tells the footer there is
        // nothing more to load.
        if (list.isLastPage) {
            if (adapter.isDataEmpty()) {
                statusLayout.showEmpty()
            } else adapter.loadMoreHelper().loadMoreEnd()
        } else {
            adapter.loadMoreHelper().loadMoreComplete()
            page++
        }
        // Every branch stops the refresh spinner, including the first load.
        refreshLayout.isRefreshing = false
    }

    /**
     * Removes the row by id and shows the empty view once the last row is gone; the two callbacks
     * below do the same.
     */
    override fun showInteractionItem(item: InteractionListBean) {
        adapter.removeItemById(item.id)
        if(adapter.isDataEmpty()){
            statusLayout.showEmpty()
        }
    }

    override fun showInteractionUpdated(item: InteractionListBean) {
        adapter.removeItemById(item.id)
        if(adapter.isDataEmpty()){
            statusLayout.showEmpty()
        }
    }

    override fun showInteractionRemoved(item: InteractionListBean) {
        adapter.removeItemById(item.id)
        if(adapter.isDataEmpty()){
            statusLayout.showEmpty()
        }
    }

    /**
     * With no rows, the error view appears and its retry reloads from page 1. With rows present,
     * only the load-more footer shows failure, and since page is unchanged the next load-more asks
     * for the same page.
     */
    override fun onLoadError(error: Throwable?, data: Any?) {
        refreshLayout.isRefreshing = false
        if(adapter.isDataEmpty()){
            statusLayout.showError()
        }else {
            adapter.loadMoreHelper().loadMoreFail()
        }
    }

    companion object {
        /**
         * Stores userId under "user_id", the key the userId delegate reads.
         */
        fun newInstance(userId: Int): PersonalInteractionFragment {
            val f = PersonalInteractionFragment()
            val bundle = Bundle()
            bundle.putInt("user_id", userId)
            f.arguments = bundle
            return f
        }
    }
}
