/*
 * Holds a presenter's context, its lazily built repository and the view set by attach.
 */
package com.lanlatra.basic.mvp

import android.content.Context
import frame.common.net.base.model.BaseApiModel

/**
 * A presenter with its repository (created on first use) and its view. Detaching cancels the
 * repository's pending requests.
 */
abstract class BasePresenter<R, V>(val context: Context) {

    private var attachedView: Any? = null

    private val lazyRepository = lazy { createRepository() }

    val repository: R by lazyRepository

    @Suppress("UNCHECKED_CAST")
    val view: V
        get() = attachedView as V

    abstract fun createRepository(): R

    internal fun attach(view: Any?) {
        attachedView = view
    }

    open fun detachView() {
        // Checking isInitialized first avoids building a repository just to clear it.
        if (lazyRepository.isInitialized()) {
            (repository as? BaseApiModel<*>)?.clear()
        }
    }
}
