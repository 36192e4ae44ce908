package com.lanlatra.basic

import android.content.Context
import com.google.gson.Gson
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.basic.mvp.PresenterProviders
import com.lanlatra.basic.mvp.presenter
import com.lanlatra.basic.mvp.presenterAt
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FrameworkRulesTest {

    interface View : HostProvider

    class Repo : BaseApiModel<Any>()

    class Main(context: Context) : BasePresenter<Repo, View>(context) {
        override fun createRepository() = Repo()
    }

    class Second

    @PresenterProviders(Main::class, Second::class)
    class Screen : BaseActivity(), View {
        val main: Main by presenter()
        val second: Second by presenterAt(1)
    }

    private val store = GlobalStore.getInstance()

    private fun user(json: String) = Gson().fromJson(json, User::class.java)

    @After
    fun resetRx() {
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }

    @Test
    fun observersGetNoNullAndNothingAfterTheirScreenEnds() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup()
        val seen = ArrayList<User>()
        GlobalStore.observe(screen.get(), User::class.java, { u: User -> seen.add(u) }, true)
        store.put(User::class.java, null)
        val user = user("{\"id\":7}")
        store.put(User::class.java, user)
        screen.destroy()
        store.put(User::class.java, user("{\"id\":8}"))
        assertEquals(listOf(user), seen)
    }

    @Test
    fun loginIsKeptAcrossStartsAndLogoutIsALoggedOutUser() {
        store.put(User::class.java, user("{\"id\":7,\"nickname\":\"a\"}"))
        store.restore(User::class.java)
        assertTrue(User.isLogin())
        assertEquals("7", User.current().userId())
        store.put(User::class.java, User())
        store.restore(User::class.java)
        assertFalse(User.isLogin())
    }

    @Test
    fun presentersBindToTheirScreenAndStopWithIt() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        assertSame(screen, screen.main.view)
        assertTrue(screen.second is Second)
        var cancelled = false
        screen.main.repository.bind(Observable.never<Int>().doOnDispose { cancelled = true }).subscribe()
        controller.destroy()
        assertTrue(cancelled)
    }

    @Test
    fun aFailedAnswerArrivesAsAnError() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        val answer = Gson().fromJson("{\"code\":401,\"msg\":\"未登录\"}", BaseResponse::class.java)
        var error: Throwable? = null
        Repo().bind(Observable.just(answer)).subscribe(createObserver({ }, { error = it }))
        assertEquals(401, (error as ApiException).code)
    }
}
