/*
 * Subclasses fix S as the type argument, and getServiceClass reads it back by reflection.
 * defaultApi builds that service lazily from the Retrofit instance shared by every model on the
 * same base URL. Every request run through bind joins one CompositeDisposable, so a single clear()
 * cancels them all.
 */
package frame.common.net.base.model

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.config.AppConfig
import com.lanlatra.basic.config.URLConfig
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap

/**
 * Base of the repositories: the Retrofit service [S] on a base URL, and the Rx operators the
 * requests chain. Requests passed through bind run on the io scheduler, answer on the main
 * thread, and are cancelled by clear(). An answer whose code is not success arrives as an
 * [ApiException] error.
 */
abstract class BaseApiModel<S> {

    /**
     * Holds every subscription made through bind. clear() disposes them but leaves the container
     * usable, so requests made afterwards are tracked again.
     */
    private val disposables = CompositeDisposable()

    open fun getApiUrl(): String = URLConfig.URL_API

    open fun getBaseUrl(): String = getApiUrl()

    @Suppress("UNCHECKED_CAST")
    open fun getServiceClass(): Class<S> {
        // Climbs from the runtime class to the direct subclass of BaseApiModel, whose generic
        // superclass names S. For example, with class A : BaseApiModel<Svc> and class B : A, the
        // loop stops at A and returns Svc.
        var type: Class<*> = javaClass
        while (type.superclass != BaseApiModel::class.java) {
            type = type.superclass
        }
        return (type.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<S>
    }

    open fun getCacheKey(): String = AppConfig.getCacheKey()

    /**
     * Built from getBaseUrl on first read and reused afterwards, so overriding getBaseUrl only has
     * an effect before that first read.
     */
    val defaultApi: S by lazy { api(getBaseUrl()) }

    val service: S
        get() = defaultApi

    fun defaultApi(): S = defaultApi

    fun api(url: String): S = createApi(url, getServiceClass())

    fun <T> createApi(url: String, cls: Class<T>): T = retrofit(url).create(cls)

    fun <T : Any> bind(observable: Observable<T>): Observable<T> =
        observable.applySchedulers().doOnSubscribe { disposables.add(it) }

    fun <T : Any> bindLifecycle(observable: Observable<T>): Observable<T> = bind(observable)

    /** Cancels every request passed through bind. */
    fun clear() {
        disposables.clear()
    }

    fun <T : Any> Observable<T>.applySchedulers(): Observable<T> = map {
        // Only BaseResponse answers are checked; any other value passes through unchanged. A
        // failing code turns into onError with an ApiException that carries the code and msg.
        if (it is BaseResponse<*> && !it.isSuccess) throw ApiException(it.code, it.msg)
        it
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    companion object {
        private val retrofits = ConcurrentHashMap<String, Retrofit>()

        /** One Retrofit per base URL. */
        fun retrofit(url: String): Retrofit = retrofits.getOrPut(url) {
            Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
        }
    }
}

/** A server answer whose code is not success. */
class ApiException(val code: Int, message: String?) : RuntimeException(message)
