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
 * The message presenter behind MessageView, over MessageRepository. MessageView's parameter names
 * do not tell what its calls carry: they are wired by position (see each call).
 */
class MessagePresenter(context: Context) : BasePresenter<MessageRepository, MessageResultView>(context), MessageView {

    override fun createRepository() = MessageRepository()

    /** The follow request lives with the other member requests. */
    private val memberRepository by lazy { UserProfilePresenter() }

    private fun ok(): Observer<BaseResponse<Void>> = createObserver(onNext = {}, onError = {})

    override fun messageRead(list: List<Message>, isRead: Boolean) {
    }

    override fun showMessageCount(count: Int) {
    }

    override fun showSettingState(type: Int, state: Int) {
    }

    override fun showDeleted(ids: List<Int>) {
    }

    /** Called as (type, page, pageSize). */
    override fun showMessageCenter(page: Int, type: Int, unReadCount: Int) {
        repository.getMessageCenter(page, type, unReadCount, observer { view.onMessageCenter(it) })
    }

    override fun showUnreadList(page: Int, list: List<Int>) {
    }

    override fun showEmpty() {
    }

    /** Follows (or unfollows) the member: (memberId, follow state). */
    override fun showUpdateResult(type: Int, status: Int) {
        memberRepository.followMember(type, status, false, result { view.onUpdateResult(type, status, it) })
    }

    /** Loads the detail of message id and marks it read. */
    override fun showDeleteResult(id: Int) {
        repository.getMessageDetail(id, observer { view.onDetailLoaded(it) })
        repository.markRead(id.toString(), false, ok())
    }

    /** Loads the settings. */
    override fun showSettingSaved() {
        repository.getSettings(observer { view.onSettingLoaded(it) })
    }

    /** Sends (like, comment, follow, fans, danmu). */
    override fun showSettingsUpdate(msgType: Int, receive: Int, notify: Int, sound: Int, vibrate: Int) {
        repository.updateSettings(msgType, receive, notify, sound, vibrate,
            result { view.onSettingsUpdated(msgType, receive, notify, sound, vibrate, it) })
    }

    override fun showMessageDetail(message: Message) {
    }
}
