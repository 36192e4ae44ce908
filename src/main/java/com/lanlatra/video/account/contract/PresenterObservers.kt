package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.mvp.StateView
import com.lanlatra.basic.rx.createObserver
import io.reactivex.rxjava3.core.Observer as l_2

/** Hands the response's data to onData; errors go to the view's error state. */
fun <T> BasePresenter<*, out StateView>.observer(onData: (T) -> Unit): l_2<BaseResponse<T>> =
    createObserver(onNext = { onData(it.data) }, onError = { view.onError(it, null) })

/** Reports only success or failure. */
fun <T> result(done: (Boolean) -> Unit): l_2<BaseResponse<T>> =
    createObserver(onNext = { done(true) }, onError = { done(false) })
