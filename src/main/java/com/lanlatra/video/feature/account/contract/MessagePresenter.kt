/*
 * Feeds the message screens: each load or update call starts one MessageRepository request and
 * hands the answer to the matching MessageResultView callback on view. Follow requests go through
 * a lazily built UserProfilePresenter instead. Answers reach the view whenever they arrive, so
 * callbacks can come in any order.
 */
package com.lanlatra.video.feature.account.contract

import android.content.Context
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.mvp.BasePresenter
import com.lanlatra.basic.rx.createObserver
import com.lanlatra.video.account.contract.MessageRepository
import com.lanlatra.video.account.contract.MessageView
import com.lanlatra.video.account.contract.UserProfilePresenter
import com.lanlatra.video.account.contract.observer
import com.lanlatra.video.account.contract.result
import com.lanlatra.video.modules.user.bean.Message
import io.reactivex.rxjava3.core.Observer

/**
 * The message presenter behind MessageView, over MessageRepository.
 */
class MessagePresenter(context: Context) : BasePresenter<MessageRepository, MessageResultView>(context), MessageView {

    /**
     * The base presenter builds the repository through this factory, so requests always go to a
     * fresh MessageRepository.
     */
    override fun createRepository() = MessageRepository()

    /** The follow request lives with the other member requests. */
    private val memberRepository by lazy { UserProfilePresenter() }

    /**
     * Both handlers are empty, so the mark-read answer and any failure are dropped and never reach
     * the view.
     */
    private fun ok(): Observer<BaseResponse<Void>> = createObserver(onNext = {}, onError = {})

    override fun messageRead(list: List<Message>, isRead: Boolean) {
    }

    override fun showMessageCount(count: Int) {
    }

    override fun showSettingState(type: Int, state: Int) {
    }

    override fun showDeleted(ids: List<Int>) {
    }

    override fun loadMessageCenter(type: Int, page: Int, pageSize: Int) {
        repository.getMessageCenter(type, page, pageSize, observer { view.onMessageCenter(it) })
    }

    override fun showUnreadList(page: Int, list: List<Int>) {
    }

    override fun showEmpty() {
    }

    /** Follows (or unfollows) the member. */
    override fun followMember(memberId: Int, followType: Int) {
        // The view's index parameter receives the member id and value receives the follow type,
        // next to the Boolean that result supplies.
        memberRepository.followMember(memberId, followType, false, result { view.onUpdateResult(memberId, followType, it) })
    }

    /** Loads the detail of message id and marks it read. */
    override fun loadMessageDetail(id: Int) {
        // The detail request and the mark-read request go out independently; marking read does not
        // wait for the detail to load.
        repository.getMessageDetail(id, observer { view.onDetailLoaded(it) })
        // The id is sent as its decimal string, so 42 goes out as "42".
        repository.markRead(id.toString(), false, ok())
    }

    override fun loadSettings() {
        repository.getSettings(observer { view.onSettingLoaded(it) })
    }

    override fun updateSettings(like: Int, comment: Int, follow: Int, fans: Int, danmu: Int) {
        // The five requested values go back to onSettingsUpdated with the outcome, so the view can
        // apply them without reloading.
        repository.updateSettings(like, comment, follow, fans, danmu,
            result { view.onSettingsUpdated(like, comment, follow, fans, danmu, it) })
    }

    override fun showMessageDetail(message: Message) {
    }
}
