/*
 * Runs room requests through a Repository built on BaseApiModel and passes each outcome to the
 * attached IPlayerRoomView. Every request except quitRoom goes through bind. A success reports
 * true only when data is non-null. An ApiException carries its server code and message to the
 * matching error callback.
 */
package com.lanlatra.video.mvp

import android.content.Context
import com.lanlatra.basic.mvp.BasePresenter
import frame.common.net.base.model.ApiException
import frame.common.net.base.model.BaseApiModel

class PlayerRoomPresenter(context: Context) :
    BasePresenter<PlayerRoomPresenter.Repository, IPlayerRoomView>(context), IPlayerRoomPresenter {

    class Repository : BaseApiModel<PlayerRoomApi>()

    override fun createRepository() = Repository()

    override fun getRongCloudToken() {
        repository.run {
            // Success is decided by data alone: an answer without data reports false with null
            // rather than an error.
            bind(defaultApi.getRongCloudToken()).subscribe({
                view.onGetRongCloudToken(it.data != null, it.data)
            }, { view.onGetRongCloudToken(false, null) })
        }
    }

    override fun createRoom(videoId: Int) {
        repository.run {
            bind(defaultApi.createRoom(videoId)).subscribe({
                view.onRoomInfo(it.data != null, it.data)
            }, {
                if (it is ApiException) view.onRoomError(it.code, it.message.orEmpty()) else view.onRoomInfo(false, null)
            })
        }
    }

    override fun joinRoom(roomId: String, password: String?, jumpCheck: Int) {
        repository.run {
            bind(defaultApi.joinRoom(roomId, password, jumpCheck)).subscribe({
                view.onInviteRoomInfo(it.data != null, it.data)
            }, {
                // Example: an ApiException with code 1001 reaches onJoinRoomError(1001, message);
                // any other throwable reaches onInviteRoomInfo(false, null). A null message
                // becomes an empty string.
                if (it is ApiException) view.onJoinRoomError(it.code, it.message.orEmpty()) else view.onInviteRoomInfo(false, null)
            })
        }
    }

    override fun quitRoom(roomId: String) {
        // Not bound: the room is left while the page closes, and detaching must not cancel it.
        repository.run { defaultApi.quitRoom(roomId).applySchedulers().subscribe({}, {}) }
    }

    override fun setRoomPrivate(roomId: String, type: Int, password: String) {
        repository.run {
            bind(defaultApi.setRoomPrivate(roomId, type, password)).subscribe({
                // The view gets back the same arguments it sent, so it learns the password that
                // was set without reading any data from the answer.
                view.onSetRoomPrivate(roomId, type, password, true)
            }, { view.onSetRoomPrivate(roomId, type, password, false) })
        }
    }
}
