/*
 * Runs review requests and hands their data to callbacks.
 */
package com.lanlatra.video.presenter

import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.video.modules.index.u.SquareApi
import frame.common.net.base.model.BaseApiModel
import io.reactivex.rxjava3.core.Observable

/**
 * 影评请求; an answer whose code is not success reaches onError.
 */
class CommentRepository : BaseApiModel<CommentApi>() {

    /**
     * Built on first use from the same base URL as the review API.
     */
    val squareApi: SquareApi by lazy { createApi(getBaseUrl(), SquareApi::class.java) }

    fun <T : Any> call(
        request: Observable<BaseResponse<T>>,
        onSuccess: (T?) -> Unit,
        onError: (Throwable) -> Unit = {}
    ) {
        // Only data is passed on, and it may be null. The default onError drops failures silently.
        bind(request).subscribe({ onSuccess(it.data) }, onError)
    }
}
