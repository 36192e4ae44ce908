/*
 * Adapts two lambdas into an RxJava Observer.
 */
package com.lanlatra.basic.rx

import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * An Observer made of two lambdas; completion does nothing.
 */
fun <T : Any> createObserver(onNext: (T) -> Unit, onError: (Throwable) -> Unit): Observer<T> = object : Observer<T> {
    // The Disposable is dropped, so this observer cannot cancel its own subscription.
    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: T) = onNext(t)

    override fun onError(e: Throwable) = onError(e)

    override fun onComplete() {}
}
