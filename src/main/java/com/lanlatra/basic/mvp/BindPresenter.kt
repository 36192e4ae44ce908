/*
 * Annotations read at run time by the presenter helpers to choose presenter classes; when one
 * class carries both, BindPresenter is read first and wins.
 */
package com.lanlatra.basic.mvp

import kotlin.reflect.KClass

/**
 * Names the presenter class a screen creates through lazyPresenter().
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindPresenter(val value: KClass<*>)

typealias CreatePresenter = BindPresenter

/**
 * Several presenters on one screen, reached by index through presenterAt(index).
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PresenterProviders(vararg val value: KClass<*>)
