/*
 * Shows the videos a user has liked in a swipe-to-refresh RecyclerView, fetched 20 per page from
 * the bound presenter. Pull-to-refresh, retry, load-more and the first load all go through
 * loadPage. There, refreshRequested decides whether to ask for page 1 and whether showLikeVideos
 * replaces or appends the rows, and page holds the next page to request. Errors show the error
 * view while nothing is loaded, and otherwise a failed load-more footer.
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
import com.lanlatra.video.feature.account.adapter.LikeVideoAdapter
import com.lanlatra.video.account.contract.PersonalPageContract
import com.lanlatra.video.account.contract.UserInteractionView
import com.lanlatra.video.account.contract.UserProfileView
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules_user.R
import com.lanlatra.widget_lib.RefreshHelper
import lib.view.binding.delegate.bindView

@BindPresenter(PersonalPageContract::class)
class PersonalLikeFragment : BaseFragment(R.layout.fragment_personal_page_like), UserProfileView {

    /**
     * Set only by pull-to-refresh and cleared once showLikeVideos handles a result.
     */
    private var refreshRequested: Boolean = false

    private val refreshLayout by bindView<SwipeRefreshLayout>(R.id.srl)

    /**
     * Falls back to -1 when no arguments were set.
     */
    private val userId: Int by simpleLazy { arguments?.getInt("user_id") ?: -1 }

    private val recyclerView by bindView<RecyclerView>(R.id.rv_list)

    private val statusLayout by simpleLazy { StatusLayout.wrap(refreshLayout) }

    private val adapter = LikeVideoAdapter()

    private val presenter by bindPresenter<UserInteractionView>()

    /**
     * Next page to request; it advances only after a page that is not the last.
     */
    private var page: Int = 1
    override fun initView() {
        recyclerView.adapter = adapter
        statusLayout.showLoading()
        RefreshHelper.setOnRefreshListener(refreshLayout) {
            refreshRequested = true
            loadPage()
        }

        // Retry leaves refreshRequested as it is, so it requests the current page value, which is
        // 1 when the first load failed.
        statusLayout.setRetryOnClickListener {
            loadPage()
        }

        adapter.setOnLoadMoreListener {
            loadPage()
        }

        loadPage()
    }

    // a requested refresh always starts again from the first page
    protected fun loadPage() {
        // After pages 1 and 2 have arrived, page is 3, yet a pull-to-refresh still asks for 1.
        val currentPage = if (refreshRequested) 1 else page
        presenter.loadLikeVideos(userId, currentPage, 20)
    }

    override fun showLikeVideos(list: BasePageBean<LikeVideoBean>) {
        // A refreshed result resets load-more and replaces the rows; page becomes 1 and then 2
        // below if more pages exist.
        if (refreshRequested) {
            adapter.loadMoreHelper().reset()
            refreshRequested = false
            page = 1
            adapter.replaceData(list.list)
        } else {
            adapter.addData(list.list)
        }
        statusLayout.showContent()
        // An empty last page shows the empty view; a non-empty last page ends load-more.
        if (list.isLastPage) {
            if (adapter.isDataEmpty()) {
                statusLayout.showEmpty()
            } else adapter.loadMoreHelper().loadMoreEnd()
        } else {
            adapter.loadMoreHelper().loadMoreComplete()
            page++
        }
        // The spinner is stopped for every result.
        refreshLayout.isRefreshing = false
    }

    /**
     * page is not advanced on failure, so the next load-more retries the same page.
     */
    override fun onLoadError(error: Throwable?, data: Any?) {
        refreshLayout.isRefreshing = false
        if (adapter.isDataEmpty()) {
            statusLayout.showError()
        } else {
            adapter.loadMoreHelper().loadMoreFail()
        }
    }

    companion object {
        /**
         * Stores the id under "user_id", the key the userId delegate reads.
         */
        fun newInstance(userId: Int): PersonalLikeFragment {
            val f = PersonalLikeFragment()
            val bundle = Bundle()
            bundle.putInt("user_id", userId)
            f.arguments = bundle
            return f
        }
    }
}
