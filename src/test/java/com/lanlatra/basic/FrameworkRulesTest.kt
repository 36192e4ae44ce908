/*
 * Checks that BaseApiModel.bind turns a parsed BaseResponse that carries a failure code into an
 * error event. The error is an ApiException with the same code and reaches createObserver's error
 * callback.
 */
package com.lanlatra.basic

import com.google.gson.Gson
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.rx.createObserver
import frame.common.net.base.model.ApiException
import frame.common.net.base.model.BaseApiModel
import io.reactivex.rxjava3.android.plugins.RxAndroidPlugins
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameworkRulesTest {

    class Repo : BaseApiModel<Any>()

    @After
    fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun aFailedAnswerArrivesAsAnError() {
        // Trampoline runs the io and main-thread work synchronously on the test thread, so error
        // is already set when subscribe returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val answer = Gson().fromJson("{\"code\":401,\"msg\":\"未登录\"}", BaseResponse::class.java)
        var error: Throwable? = null
        Repo().bind(Observable.just(answer)).subscribe(createObserver({ }, { error = it }))
        assertEquals(401, (error as ApiException).code)
    }
}
