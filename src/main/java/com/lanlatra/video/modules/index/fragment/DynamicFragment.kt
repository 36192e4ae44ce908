/*
 * Shows the square's first page of posts in rv_dynamic. autoLoad and onRefresh share one path:
 * onLoading, then getSquareFilms. A successful answer replaces the adapter's data and then calls
 * onEmpty; a failure goes to onError. The repository lives as long as the fragment and is cleared
 * in onDestroy.
 */
package com.lanlatra.video.modules.index.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.modules.index.MainActivity
import com.lanlatra.video.modules.index.mvp.IndexRepository
import com.lanlatra.video.modules.index.t.MomentsAdapter
import com.lanlatra.video.modules_index.R

/**
 * The square (tab 1, or DynamicActivity with "from" = "activity", which shows its own title):
 * the square's posts as moments rows. Tapping the tab again reloads from the first page.
 */
class DynamicFragment : BaseFragment(R.layout.fragment_index_dynamic), MainActivity.Refreshable {

    private val repository = IndexRepository()
    private val adapter = MomentsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // MainPagerAdapter creates this page without arguments, so only a caller that sets from to
        // activity shows the title.
        if (arguments?.getString("from") == "activity") {
            view.findViewById<View>(R.id.tv_dynamic_title).visibility = View.VISIBLE
        }
        view.findViewById<RecyclerView>(R.id.rv_dynamic).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DynamicFragment.adapter
        }
    }

    override fun autoLoad() = onRefresh()

    override fun onRefresh() {
        onLoading(null)
        // it.data?.list hands null to setData when the answer has no data or no list.
        repository.getSquareFilms(createObserver(
            onNext = {
                adapter.setData(it.data?.list)
                onEmpty(null)
            },
            onError = { onError(it, null) }
        ))
    }

    override fun onDestroy() {
        super.onDestroy()
        repository.clear()
    }
}
