/*
 * Routes medal requests from the view to a MedalRepositoryImpl and turns each observer callback
 * back into a view call. The view never holds the repository; the presenter is the only link
 * between them.
 */
package com.lanlatra.video.account.contract

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver

class MedalListPresenter(context: Context) : BasePresenter<MedalRepository, MedalListView>(context), MedalApi {

    override fun createRepository(): MedalRepository = MedalRepositoryImpl()

    /**
     * The view gets back the same medalId, collectValue and level it sent, plus a success flag, so
     * it can match the result to its request.
     */
    override fun updateMedal(type: Int, medalId: Int, collectValue: Int, level: Int) {
        repository.updateMedal(type, medalId, collectValue, level, createObserver(
            onNext = { view.onUpdateResult(medalId, collectValue, level, true) },
            onError = { view.onUpdateResult(medalId, collectValue, level, false) }
        ))

    }

    override fun loadMedals(medalType: Int) {
        repository.loadMedals(medalType, createObserver(
            onNext = {
                view.showMedals(it.data)
            },
            onError = {
                view.onError(it)
            }
        ))
    }

}
