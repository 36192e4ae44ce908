/*
 * Gives fragments a layout id, two init hooks and state forwarding to the activity. Loading and
 * empty states reach the activity only if it implements StateView; otherwise they are dropped.
 * Errors pass through onLoadError, which a subclass can override to handle errors itself instead
 * of forwarding them.
 */
package com.lanlatra.basic.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.basic.mvp.StateView

/**
 * A page with its layout. Once the view is made, initView() and initViews() run; load states go
 * to the hosting screen, errors through onLoadError.
 */
abstract class BaseFragment @JvmOverloads constructor(
    @LayoutRes layoutId: Int = 0
) : Fragment(layoutId), HostProvider {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both hooks run after the view exists, with initView first, so either may look up views.
        initView()
        initViews()
    }

    open fun initView() {
    }

    open fun initViews() {
    }

    override fun onLoading(data: Any?) {
        (activity as? StateView)?.onLoading(data)
    }

    override fun onEmpty(data: Any?) {
        (activity as? StateView)?.onEmpty(data)
    }

    override fun onLoadingAndIntercept(data: Any?) {
        (activity as? StateView)?.onLoadingAndIntercept(data)
    }

    override fun onError(error: Throwable?, data: Any?) {
        onLoadError(error, data)
    }

    open fun onLoadError(error: Throwable?, data: Any?) {
        (activity as? StateView)?.onError(error, data)
    }
}
