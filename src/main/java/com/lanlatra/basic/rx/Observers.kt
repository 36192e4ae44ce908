package com.lanlatra.basic.rx

import g.a.a.b.l_2
import io.reactivex.rxjava3.disposables.Disposable

/**
 * An Observer made of two lambdas; completion does nothing.
 */
fun <T : Any> createObserver(onNext: (T) -> Unit, onError: (Throwable) -> Unit): l_2<T> = object : l_2<T> {
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = onNext(t)

    override fun onError(e: Throwable) = onError(e)

    override fun onComplete() {}
}
