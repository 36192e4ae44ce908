/*
 * Gives GlobalState.Observer a shorter name.
 */
package com.lanlatra.basic.global.observer

import com.lanlatra.basic.global.GlobalState

typealias GlobalObserver<T> = GlobalState.Observer<T>
