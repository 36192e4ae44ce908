package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.mvp.StateView
import com.lanlatra.basic.rx.createObserver
import io.reactivex.rxjava3.core.Observer

/** Hands the response's data to onData; errors go to the view's error state. */
fun <T> BasePresenter<*, out StateView>.observer(onData: (T) -> Unit): Observer<BaseResponse<T>> =
    createObserver(onNext = { onData(it.data) }, onError = { view.onError(it, null) })

/** Reports only success or failure. */
fun <T> result(done: (Boolean) -> Unit): Observer<BaseResponse<T>> =
    createObserver(onNext = { done(true) }, onError = { done(false) })
