/*
 * Creates presenters for a screen by reflection. Each delegate looks up the screen's class
 * hierarchy for the annotated classes, builds the one at the index and attaches the screen to it.
 * When the screen is a lifecycle owner, the presenter is detached on destroy. presenter,
 * lazyPresenter, createPresenter and bindPresenter all mean index 0.
 */
package com.lanlatra.basic.mvp

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The presenter at [index] among those the receiver's class names (@BindPresenter is index 0),
 * created on first access with the receiver as its view and detached when the receiver is
 * destroyed.
 */
fun <P> HostProvider.presenterAt(index: Int): Lazy<P> = lazy(LazyThreadSafetyMode.NONE) {
    @Suppress("UNCHECKED_CAST")
    createPresenterFor(this, index) as P
}

fun <P> HostProvider.presenter(): Lazy<P> = presenterAt(0)

fun <P> HostProvider.lazyPresenter(): Lazy<P> = presenterAt(0)

fun <P> HostProvider.createPresenter(): Lazy<P> = presenterAt(0)

fun <P> HostProvider.bindPresenter(): Lazy<P> = presenterAt(0)

private fun presenterClasses(type: Class<*>): List<Class<*>> {
    var current: Class<*>? = type
    while (current != null) {
        // The nearest class carrying either annotation wins, and classes further up are not read.
        current.getAnnotation(BindPresenter::class.java)?.let { return listOf(it.value.java) }
        current.getAnnotation(PresenterProviders::class.java)?.let { providers -> return providers.value.map { it.java } }
        current = current.superclass
    }
    // Thrown on first access to the delegate, not when the screen is built.
    throw IllegalStateException("${type.name} names no presenter")
}

private fun createPresenterFor(view: HostProvider, index: Int): Any {
    // An index past the named classes throws IndexOutOfBoundsException; with @BindPresenter, only
    // index 0 exists.
    val type = presenterClasses(view.javaClass)[index]
    // Prefers a public constructor that takes exactly a Context, and otherwise falls back to the
    // declared no-argument constructor.
    val presenter = type.constructors.firstOrNull {
        it.parameterTypes.size == 1 && it.parameterTypes[0] == Context::class.java
    }?.newInstance(view.context) ?: type.getDeclaredConstructor().newInstance()
    if (presenter is BasePresenter<*, *>) {
        presenter.attach(view)
        if (view is LifecycleOwner) {
            view.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) presenter.detachView()
            })
        }
    }
    return presenter
}
