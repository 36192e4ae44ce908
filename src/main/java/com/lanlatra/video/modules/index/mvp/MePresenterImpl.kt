/*
 * Fetches the Me tab's data through IndexRepository and routes each response. Member info and the
 * member page go to the MemberView, and the current user goes into GlobalStore. A response whose
 * data is null is dropped, and the error handlers do nothing, so the view only hears about results
 * that carried data.
 */
package com.lanlatra.video.modules.index.mvp

import android.content.Context
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver

/** The Me tab's presenter. */
class MePresenterImpl(context: Context) : BasePresenter<IndexRepository, MemberView>(context), MePresenter {

    override fun createRepository(): IndexRepository = IndexRepository()

    override fun loadMemberInfo(userId: String) {
        // userId must be a decimal integer, because toInt throws NumberFormatException before any
        // request is made.
        repository.getMemberInfo(userId.toInt(), createObserver(
            onNext = { if (it.data != null) view.showMemberInfo(it.data) },
            onError = { }
        ))
    }

    override fun loadMemberPage(userId: String) {
        repository.getMemberPage(userId.toInt(), createObserver(
            onNext = { if (it.data != null) view.showMemberPage(it.data) },
            onError = { }
        ))
    }

    override fun refreshUser() {
        repository.getUser(createObserver(
            onNext = { if (it.data != null) GlobalStore.getInstance().put(User::class.java, it.data) },
            onError = { }
        ))
    }
}
