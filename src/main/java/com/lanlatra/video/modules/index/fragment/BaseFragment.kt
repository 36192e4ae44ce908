/*
 * Gives the index pages fixed hooks. The subclass's bindClickListeners and restoreScrollPosition
 * run after the superclass's onViewCreated, and onResume runs autoLoad at most once per fragment
 * instance.
 */
package com.lanlatra.video.modules.index.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

/**
 * The index pages' base: once the view is built it binds the click listeners, then restores the
 * scroll position; the first time the page shows it runs autoLoad, unless isAutoLoadEnabled is
 * false.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int = 0) : com.lanlatra.basic.fragment.BaseFragment(layoutId) {

    /**
     * Kept on the instance rather than in saved state. A recreated fragment therefore loads again,
     * while a view rebuilt on the same instance, as after a back-stack return, does not.
     */
    private var autoLoaded = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        restoreScrollPosition()
    }

    override fun onResume() {
        super.onResume()
        if (!autoLoaded && isAutoLoadEnabled()) {
            // Set before autoLoad runs, so a load that fails is not retried on the next resume.
            autoLoaded = true
            autoLoad()
        }
    }

    open fun bindClickListeners() {
    }

    open fun restoreScrollPosition() {
    }

    open fun isAutoLoadEnabled(): Boolean = true

    /** The page's first load. */
    protected open fun autoLoad() {
    }

    fun setClickListener(@IdRes id: Int, listener: View.OnClickListener) {
        requireView().findViewById<View>(id).setOnClickListener(listener)
    }
}
