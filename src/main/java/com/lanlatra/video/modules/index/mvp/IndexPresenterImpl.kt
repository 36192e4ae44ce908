package com.lanlatra.video.modules.index.mvp

import android.content.Context
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity

/**
 * Turns each IndexRepository request into one IndexView call, so the view always sees a definite
 * outcome. Failures map to an empty ad list, onUpdateCheckFailed, a freshly constructed
 * MessageCountType or a null report result. loadConfig stores the config in GlobalStore before
 * running then, and also runs then on failure, so callers can chain the next start-up step on it.
 */
class IndexPresenterImpl(context: Context) : BasePresenter<IndexRepository, IndexView>(context), IndexPresenter {

    override fun createRepository(): IndexRepository = IndexRepository()

    override fun loadConfig(then: () -> Unit) {
        repository.getConfig(createObserver(
            onNext = {
                if (it.data != null) GlobalStore.getInstance().put(ConfigBean::class.java, it.data)
                then()
            },
            onError = { then() }
        ))
    }

    /** A failed list counts as an empty one, so the start-up flow still goes on. */
    override fun loadAdActivities() {
        repository.getActivities(createObserver(
            onNext = { view.onAdActivities(it.data ?: emptyList()) },
            onError = { view.onAdActivities(emptyList()) }
        ))
    }

    override fun checkUpdate() {
        repository.checkUpdate(createObserver(
            onNext = { if (it.data != null) view.onUpdateInfo(it.data) else view.onUpdateCheckFailed() },
            onError = { view.onUpdateCheckFailed() }
        ))
    }

    override fun loadMessageCount() {
        repository.getUnreadMessageCount(createObserver(
            onNext = { if (it.data != null) view.onMessageCount(it.data) },
            // Signed out, the server refuses: no counts, so the badge hides.
            onError = { view.onMessageCount(MessageCountType()) }
        ))
    }

    /** No view shows it here: the invite page fetches its own. */
    override fun loadPopularizeInfo() {
    }

    override fun reportActivity(activity: AdActivity, listener: (ActivityReportResult?) -> Unit) {
        repository.reportActivity(activity, createObserver(
            onNext = { listener(it.data) },
            onError = { listener(null) }
        ))
    }
}
