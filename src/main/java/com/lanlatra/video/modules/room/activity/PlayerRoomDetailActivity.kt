/*
 * Runs a shared watching room where one user is master and the others follow the master's playback
 * while chatting in a Rong chat room. loadData picks the way in: an invite, a join by room id, or
 * creating a room. Each path leads through an IM token and connection to onRoomInfo and
 * joinChatRoom. The room's vodId entry then drives VideoPresenter to load the video and start an
 * episode. Content appears only once both the video detail and the chat-room join are in place.
 * Playback is synced through chat-room key-value entries: the master writes
 * masterVideoStatusByUserId, and members write memberSync to ask for it.
 */
package com.lanlatra.video.modules.room.activity

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.MediaPlayerControl
import com.dueeeke.videoplayer.player.AbstractPlayer
import com.dueeeke.videoplayer.player.ProgressManager
import com.dueeeke.videoplayer.player.VideoView
import com.google.gson.reflect.TypeToken
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.annotation.PageConfig
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.dialog.CommonDialog
import com.lanlatra.basic.dialog.DialogManager
import com.lanlatra.basic.global.GlobalDataManager
import com.lanlatra.basic.mvp.PresenterProviders
import com.lanlatra.basic.mvp.presenter
import com.lanlatra.basic.mvp.presenterAt
import com.lanlatra.basic.util.getClientInfo
import com.lanlatra.basic.util.getDefaultGson
import com.lanlatra.basic.util.getScreenHeight
import com.lanlatra.basic.util.getScreenWidth
import com.lanlatra.basic.util.loadImage
import com.lanlatra.basic.util.runOnMainDelayed
import com.lanlatra.basic.util.safeGet
import com.lanlatra.basic.util.setStatusBarLightMode
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.toastRes
import com.lanlatra.basic.util.unsafeLazy
import com.lanlatra.basic.widget.BaseRecyclerView
import com.lanlatra.basic.widget.StatusLayout
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.bean2.IVideoDetail
import com.lanlatra.bean2.InviteVideoChatRoomBean
import com.lanlatra.bean2.LastLookVideo
import com.lanlatra.bean2.SharePlatform
import com.lanlatra.bean2.VideoDetail
import com.lanlatra.bean2.VideoEpisode
import com.lanlatra.video.common.ui.adapter.AnthologyAdapter
import com.lanlatra.video.common.ui.adapter.ChatMessageAdapter
import com.lanlatra.video.common.ui.adapter.RoomMemberAdapter
import com.lanlatra.video.modules.player.i.LoadingStateListener
import com.lanlatra.video.modules.player.i.VideoDetailActivity
import com.lanlatra.video.modules.player.utils.VideoPlayerManager
import com.lanlatra.video.modules.room.action.ShowAlertDialogAction
import com.lanlatra.video.modules.room.action.ShowAlertDialogActionArg
import com.lanlatra.video.modules.room.bean.PlayerStatusBean
import com.lanlatra.video.modules.room.bean.RongCloudBean
import com.lanlatra.video.modules.room.bean.SyncRoomMasterStatusBean
import com.lanlatra.video.modules.room.bean.VideoChatMember
import com.lanlatra.video.modules.room.bean.VideoChatMessage
import com.lanlatra.video.modules.room.bean.VideoChatRoomBean
import com.lanlatra.video.modules.room.dialog.PrivatePasswordDialog
import com.lanlatra.video.modules.room.widget.ChatKeyBoard
import com.lanlatra.video.modules.room.widget.RoomControlView
import com.lanlatra.video.modules.room.widget.RoomPlayerController
import com.lanlatra.video.modules.room.widget.RoomTitleBarComponent
import com.lanlatra.video.modules.room.widget.RoomTitleControllerView
import com.lanlatra.video.modules_player.R
import com.lanlatra.video.mvp.IPlayerRoomPresenter
import com.lanlatra.video.mvp.IPlayerRoomView
import com.lanlatra.video.mvp.IVideoPresenter
import com.lanlatra.video.mvp.IVideoView
import com.lanlatra.video.mvp.PlayerRoomPresenter
import com.lanlatra.video.mvp.VideoPresenter
import com.lanlatra.video.widget.VideoErrorView
import com.lanlatra.video.widget.VideoStateView
import io.rong.imlib.IRongCallback
import io.rong.imlib.IRongCoreCallback
import io.rong.imlib.IRongCoreEnum
import io.rong.imlib.IRongCoreListener
import io.rong.imlib.RongCoreClient
import io.rong.imlib.RongIMClient
import io.rong.imlib.chatroom.base.RongChatRoomClient
import io.rong.imlib.listener.OnReceiveMessageWrapperListener
import io.rong.imlib.model.ChatRoomMemberAction
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.MessageContent
import io.rong.imlib.model.ReceivedProfile
import io.rong.message.TextMessage
import lib.common.im.RongImHelper
import lib.common.share.api.ShareService
import lib.view.binding.delegate.bindView

/**
 * 房间详情页
 *
 */
@PageConfig
@PresenterProviders(VideoPresenter::class, PlayerRoomPresenter::class)
class PlayerRoomDetailActivity : BaseActivity(R.layout.activity_video_room_detail), IVideoView,
    IPlayerRoomView, VideoDetailActivity, View.OnClickListener,
    IRongCoreListener.ConnectionStatusListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Room returned by onRoomInfo, or restored from the bundle in beforeInitView.
     * onSaveInstanceState stores it only for the master, so a recreated master page can rejoin
     * without creating a new room.
     */
    private var roomBean: VideoChatRoomBean? = null
    /**
     * Set by loadData on the invite path. connectRongCloud then joins inviteBean's room directly,
     * and the share menu takes its password from inviteBean instead of roomBean.
     */
    private var invited = false
    /**
     * Chat room id, assigned by joinChatRoom before the join request goes out. Every key-value
     * read or write and every sent message targets it, and leaveRoomIfNeeded only quits when it is
     * non-null.
     */
    private var roomId: String? = null
    override var videoDetail: IVideoDetail? = null
    private var anthologyAdapter: AnthologyAdapter? = null
    /**
     * Set in onPause when the player was not already paused. onResume reads it and clears it, so
     * only a player that was running gets resumed.
     */
    private var resumeOnForeground = false
    /**
     * Same object as playerController, stored when that lazy value is first built. setMasterId
     * reaches the controller through this field, so before the first build the update is skipped
     * and the build reads isRoomMaster itself.
     */
    private var roomController: RoomPlayerController? = null
    private var shareText: String? = null
    /**
     * This user's nickname as found in the room's memberList. sendMessage falls back to the
     * profile nickname while it is null.
     */
    private var nickname: String? = null
    /**
     * Episode index to start from when the video detail arrives. applyMasterStatus updates it when
     * the master is on a different episode.
     */
    private var playerPosIndex = 0
    /**
     * Mirrors the master's play state as last applied by applyMasterStatus.
     */
    var playing = false
    private var videoView: VideoView<*>? = null
    protected lateinit var mVideoController: StandardVideoController
    private var inviteBean: InviteVideoChatRoomBean? = null
    /**
     * True when the activity is being recreated. It makes connectRongCloud reuse the saved room
     * instead of creating one, and it stops joinChatRoom from opening the share dialog again.
     */
    private var fromSavedState = false
    /**
     * Set once the chat-room join succeeds; together with videoDetail it gates showContentIfReady.
     */
    private var joinedRoom = false
    /**
     * Guards leaveRoomIfNeeded so the quit request goes out at most once. onChanged also sets it
     * on a kick, which suppresses that quit.
     */
    private var leaving = false
    /**
     * True while the episode panel's exit animation runs, so repeated back presses don't restart
     * the animation.
     */
    private var exitAnimating = false
    /**
     * When true, the page drives its own orientation listener and the controller is told not to
     * track orientation; when false, the controller tracks it.
     */
    private var listenOrientation = false
    private var pendingPos: Int? = null
    /**
     * Delayed task that removePendingRunnable cancels and clears.
     */
    private var pendingRunnable: Runnable? = null

    protected val flVideoContainer: FrameLayout by bindView(R.id.fl_video_container)
    private val flContainer: FrameLayout by bindView(R.id.fl_container)
    private val rvRoomMember: BaseRecyclerView by bindView(R.id.rv_room_member)
    private val ivAddMember: ImageView by bindView(R.id.iv_add_member)
    private val ivBg: ImageView by bindView(R.id.iv_bg)
    /**
     * Episode panel that hideAnthology slides out and hides.
     */
    private val llAnthologyLayout: LinearLayout by bindView(R.id.ll_anthology_layout)
    private val ivCloseAnthology: ImageView by bindView(R.id.iv_close_anthology)
    private val rvAnthology: BaseRecyclerView by bindView(R.id.rv_anthology)
    private val rvChat: BaseRecyclerView by bindView(R.id.rv_chat)
    private val chatKeyBoard: ChatKeyBoard by bindView(R.id.chatkeyboard)
    private val sbPrivate: SwitchButton by bindView(R.id.sb_private)
    private val tvPrivate: TextView by bindView(R.id.tv_private)
    private val videoPresenter: IVideoPresenter by presenter()
    private val roomPresenter: IPlayerRoomPresenter by presenterAt(1)
    private val tvSort: TextView by bindView(R.id.tv_sort)
    private val tvVodName: TextView by bindView(R.id.tv_vod_name)

    /**
     * User id of the room master, -1 until setMasterId runs. isRoomMaster compares it with the
     * signed-in user, so role-dependent UI follows each call to setMasterId.
     */
    private var masterId = -1
    private val memberAdapter = RoomMemberAdapter()
    val chatAdapter = ChatMessageAdapter()
    /**
     * Room capacity, overwritten from the room or invite bean. The add-member button opens sharing
     * only while the member list is smaller than this.
     */
    private var maxNumber = 8

    /**
     * Wraps the main container to switch between the loading, error and content states. Its retry
     * button runs loadData.
     */
    private val statusLayout by unsafeLazy { StatusLayout.wrap(flContainer) }
    /**
     * Video id for creating a room, -1 when the extra is absent.
     */
    private val videoIdArg by unsafeLazy { intent.getIntExtra("video_id", -1) }
    /**
     * Built lazily around videoView!!, so initVideoView must assign the view before the first
     * read. initVideoView does this before adding the controller as a component.
     */
    val playerController: RoomPlayerController by unsafeLazy {
        RoomPlayerController(videoView!!, object : RoomPlayerController.Listener {
            override fun onRoomMaster(isRoomMaster: Boolean) {
            }
        }).apply {
            // Takes the master flag known at first build; later role changes arrive through
            // setMasterId and roomController.
            setRoomMaster(isRoomMaster())
            roomController = this
        }
    }

    /**
     * Built on first use and linked back into playerController so each can reach the other. Back
     * presses from the title bar route to onBackPressed.
     */
    private val titleView by unsafeLazy {
        RoomTitleControllerView(playerController).also {
            it.setOnBackPressedListener { onBackPressed() }
            playerController.mPlayerVideoRoomTitleControllerView = it
        }
    }

    /**
     * Looked up through ARouter. Every use goes through ?., so a missing service makes sharing do
     * nothing.
     */
    private val shareService by unsafeLazy { ARouter.getInstance().navigation(ShareService::class.java) }
    /**
     * Room id to join. loadData takes the join path when it is present, and both finish helpers
     * echo it back in the result intent.
     */
    private val roomIdArg by unsafeLazy { intent.getStringExtra("player_video_room_id") }
    /**
     * Password and jump check for a private room, passed unchanged to joinRoom; the jump check
     * defaults to 0.
     */
    private val privatePasswordArg by unsafeLazy {
        intent.getStringExtra(
            "player_video_private_room_possword"
        )
    }
    private val jumpCheckArg by unsafeLazy {
        intent.getIntExtra(
            "player_video_private_room_jump_check",
            0
        )
    }

    /**
     * Registered in initView and removed in both leaveRoomIfNeeded and onDestroy. Each message is
     * handed to the UI thread through runOnUi, which drops it once the activity is finishing.
     */
    private val chatRoomListener = object : OnReceiveMessageWrapperListener() {
        override fun onReceivedMessage(message: Message, profile: ReceivedProfile?) {
            runOnUi {
                // Only text messages are shown; any other content is skipped. The sender's
                // nickname travels in its extra field.
                val textMessage = message.content as? TextMessage ?: return@runOnUi
                val text = textMessage.content
                val name = textMessage.extra
                val senderUserId = message.senderUserId
                Log.d(TAG_LOG, "接收到的消息：" + name + senderUserId + ":发送了:" + text)
                val chatMessage = VideoChatMessage().apply {
                    setContent(text)
                    setNickname(name)
                    // Type 3 marks a message from the master and 2 from anyone else. The join
                    // notice uses 1 and the welcome notice 0.
                    setType(if (senderUserId == masterId.toString()) 3 else 2)
                }
                // Adds the message to both the chat list and the title view's list, scrolling the
                // chat to the newest item.
                chatAdapter.addMessage(chatMessage)
                rvChat.scrollToPosition(chatAdapter.itemCount - 1)
                titleView.addMessage(chatMessage)
            }
        }
    }

    /**
     * Receives the room's key-value entries. A full sync reloads the room's video. An update is
     * split by key into the member list, the member count, the master status (members only) and
     * sync requests (master only).
     */
    private val kvStatusListener = object : RongChatRoomClient.KVStatusListener {
        override fun onChatRoomKVSync(chatRoomId: String?) {
            Log.d(TAG_LOG, "同步 KV 列表,房间号：$chatRoomId")
            // A full sync rereads the vodId entry, which leads to the video detail request.
            loadRoomVideo()
        }

        override fun onChatRoomKVUpdate(chatRoomId: String?, chatRoomKvMap: Map<String, String>) {
            if (chatRoomKvMap.isNotEmpty()) {
                // Only one key survives the filter, and values.toString() wraps its JSON in list
                // brackets. A memberList value [{...},{...}] becomes [[{...},{...}]], an outer
                // list holding one member list. With the key absent, the text is [] and the outer
                // list is empty.
                val memberListMap = chatRoomKvMap.filter { it.key == "memberList" }
                val memberLists: List<List<VideoChatMember>>? = getDefaultGson().fromJson(
                    memberListMap.values.toString(),
                    object : TypeToken<List<List<VideoChatMember>>>() {}.type
                )
                // Index 0 is the single memberList value; updateMembers ignores a null or empty
                // list.
                val members = safeGet(memberLists, 0)?.toMutableList()
                // Posted with runOnUiThread, so unlike runOnUi this step doesn't check whether the
                // activity is finishing.
                runOnUiThread { updateMembers(members) }

                val memberCountMap = chatRoomKvMap.filter { it.key == "memberCount" }
                // The same bracket wrap turns one memberCount value into a one-element list of
                // strings, so the count reaches the title view as text.
                val memberCounts = parseMemberCount(memberCountMap)
                if (memberCounts.isNotEmpty()) {
                    val memberCount = safeGet(memberCounts, 0)
                    if (!memberCount.isNullOrEmpty()) {
                        runOnUi { titleView.mMemberCount = memberCount }
                    }
                }
                // isRoomMaster is evaluated on the listener's thread before posting. Members apply
                // the master's status entry; the master ignores it and answers memberSync requests
                // instead.
                if (!isRoomMaster()) {
                    val statusMap = chatRoomKvMap.filter { it.key == "masterVideoStatusByUserId" }
                    runOnUi { applyMasterStatus(statusMap) }
                }
                if (isRoomMaster()) {
                    val syncMap = chatRoomKvMap.filter { it.key == "memberSync" }
                    runOnUi { applyMemberSync(syncMap) }
                }
            }
        }

        override fun onChatRoomKVRemove(chatRoomId: String?, map: Map<String, String>?) {}
    }

    /**
     * Each platform id shares shareText and does nothing while shareText is null or empty. Only
     * the more option also passes a password: from inviteBean on the invite path, from roomBean
     * otherwise, or an empty string when that is null.
     */
    private val onShareClick: (SharePlatform) -> Unit = { sharePlatform ->
        val context = getContext()
        when (sharePlatform.getId()) {
            R.id.tv_share_wx -> {
                val text = shareText
                if (!text.isNullOrEmpty()) {
                    shareService?.shareWeChat(context, text)
                }
            }

            R.id.tv_share_qq -> {
                val text = shareText
                if (!text.isNullOrEmpty()) {
                    shareService?.shareQQ(context, text)
                }
            }

            R.id.tv_share_more -> {
                val text = shareText
                val password = (if (invited) inviteBean?.getPassword() else roomBean?.getPassword()) ?: ""
                if (!text.isNullOrEmpty()) {
                    shareService?.shareMore(context, text, password)
                }
            }

            R.id.tv_share_copy_link -> {
                val text = shareText
                if (!text.isNullOrEmpty()) {
                    shareService?.copyLink(context, text)
                }
            }
        }
    }

    /**
     * Its callback is empty. enableOrientationListener and disableOrientationListener only touch
     * it while listenOrientation is true.
     */
    private val orientationListener by unsafeLazy {
        object : OrientationEventListener(getContext()) {
            override fun onOrientationChanged(orientation: Int) {
            }
        }
    }

    /**
     * Posts UI work coming from SDK callbacks. The finishing check happens before posting, not
     * when the action runs.
     */
    fun runOnUi(action: () -> Unit) {
        if (isFinishing || isDestroyed) return
        runOnUiThread(Runnable(action))
    }

    /**
     * Connects the IM session, and success picks the next step. On the invite path it joins the
     * invited room. On a recreated page with a saved room it replays onRoomInfo. Otherwise it asks
     * the presenter to create a room for videoIdArg.
     */
    private fun connectRongCloud(token: String) {
        RongImHelper.connect(token, 30, object : RongIMClient.ConnectCallback() {
            override fun onSuccess(userId: String?) {
                runOnUi {
                    Log.d(TAG_LOG, "连接SDK成功,userId:$userId")
                    if (!invited) {
                        val bean = roomBean
                        if (fromSavedState && bean != null) {
                            onRoomInfo(true, bean)
                        } else {
                            roomPresenter.createRoom(videoIdArg)
                        }
                    } else {
                        // invited is set only in loadData's branch where inviteBean is non-null,
                        // so the bean is present here.
                        joinChatRoom(inviteBean!!.getRoomId())
                    }
                }
            }

            override fun onError(errorCode: RongIMClient.ConnectionErrorCode) {
                // Shows the error state, whose retry button runs loadData from the start.
                runOnUi { statusLayout.showError() }
                // 各错误码暂不单独处理
                when (errorCode) {
                    RongIMClient.ConnectionErrorCode.RC_CONN_TOKEN_EXPIRE -> {}
                    RongIMClient.ConnectionErrorCode.RC_CONNECT_TIMEOUT -> {}
                    else -> {}
                }
            }

            override fun onDatabaseOpened(status: RongIMClient.DatabaseOpenStatus?) {}
        })
    }

    /**
     * Cancels the delayed task if there is one and clears the field, so a second call does
     * nothing.
     */
    private fun removePendingRunnable() {
        val runnable = pendingRunnable
        if (runnable != null) {
            removeRunnable(runnable)
            pendingRunnable = null
        }
    }

    /**
     * Expects a map filtered to memberCount. Wrapping the values in brackets lets Gson read a
     * one-element list of strings; with no entry the text is [] and the list is empty.
     */
    private fun parseMemberCount(chatRoomKvMap: Map<String, String>): List<String> {
        return getDefaultGson().fromJson(
            chatRoomKvMap.values.toString(),
            object : TypeToken<List<String>>() {}.type
        )
    }

    /**
     * Called both when the video detail arrives and when the chat-room join succeeds, because the
     * two can finish in either order. Only the later of the two shows the content.
     */
    private fun showContentIfReady() {
        if (videoDetail != null && joinedRoom) {
            statusLayout.showContent()
        }
    }

    /**
     * Returns result code 11 with the intent's room id, when there was one, and finishes.
     * onJoinRoomError uses it for code 1002.
     */
    private fun finishForJoinFailed() {
        val intent = android.content.Intent()
        if (!roomIdArg.isNullOrEmpty()) {
            intent.putExtra("player_video_room_id", roomIdArg)
        }
        setResult(11, intent)
        finish()
    }

    /**
     * Tells the presenter and the chat room that this user leaves, at most once per page. With no
     * roomId nothing is quit, but the message listener is removed in every case. Quit results are
     * ignored.
     */
    private fun leaveRoomIfNeeded() {
        if (leaving) return
        val id = roomId
        if (id != null) {
            leaving = true
            roomPresenter.quitRoom(id)
            Log.d(TAG_LOG, "退出聊天室房间号：$id")
            RongChatRoomClient.getInstance().quitChatRoom(id, object : IRongCoreCallback.OperationCallback() {
                override fun onSuccess() {}

                override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode?) {}
            })
        }
        RongCoreClient.removeOnReceiveMessageListener(chatRoomListener)
    }

    /**
     * Returns result code 14 with the intent's room id and finishes; used when the chat room is
     * destroyed.
     */
    private fun finishForRoomDismissed() {
        val intent = android.content.Intent()
        if (!roomIdArg.isNullOrEmpty()) {
            intent.putExtra("player_video_room_id", roomIdArg)
        }
        setResult(14, intent)
        finish()
    }

    /**
     * Enables the listener only when the device can report orientation, and disables it otherwise.
     */
    private fun enableOrientationListener() {
        if (listenOrientation) {
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable()
            } else {
                orientationListener.disable()
            }
        }
    }

    /**
     * Stores the master id and applies the role at once: only the master may drag the progress,
     * and the room controller learns its role. mVideoController is lateinit, so this must run
     * after initVideoView.
     */
    private fun setMasterId(id: Int) {
        masterId = id
        val master = isRoomMaster()
        mVideoController.setCanChangePosition(master)
        roomController?.setRoomMaster(master)
    }

    /**
     * Writes one masterVideoStatusByUserId entry naming the target user, the episode and the
     * progress. Members act on it in applyMasterStatus only when the userId is theirs or all, in
     * any letter case. Play state is 1 while the view plays and 2 otherwise: a paused view at
     * 90000 on episode 2 sends pos 2, progress 90000 and state 2.
     */
    private fun sendPlayerStatus(userId: String, pos: Int, progress: Long) {
        val bean = PlayerStatusBean()
        bean.setUserId(userId)
        bean.setEpisodePos(pos)
        bean.setProgress(progress)
        if (videoView?.isPlaying == true) {
            bean.setPlayState(1)
        } else {
            bean.setPlayState(2)
        }
        val json = getDefaultGson().toJson(bean)
        RongChatRoomClient.getInstance().forceSetChatRoomEntry(
            roomId, "masterVideoStatusByUserId", json, false, true, null,
            object : IRongCoreCallback.OperationCallback() {
                override fun onSuccess() {}

                override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode?) {}
            })
    }

    /**
     * Sends 2 for private and 1 for public, along with the password. The switch itself is updated
     * later in onSetRoomPrivate. Before a room id exists, it just resets the switch to public.
     */
    private fun updateRoomPrivate(isPublic: Boolean, password: String) {
        if (!TextUtils.isEmpty(roomId)) {
            roomPresenter.setRoomPrivate(roomId!!, if (!isPublic) 2 else 1, password)
        } else {
            applyPrivateType(1)
        }
    }

    /**
     * Locks or unlocks both the switch and its label while a privacy dialog is open.
     */
    private fun setPrivateSwitchClickable(clickable: Boolean) {
        sbPrivate.isClickable = clickable
        tvPrivate.isClickable = clickable
    }

    /**
     * Reads the room's memberList entry and keeps the nickname of the member whose id matches. It
     * returns at once and sets nickname later on the UI thread, so the message being sent still
     * uses the fallback name.
     */
    private fun queryNickname(memberId: String) {
        RongChatRoomClient.getInstance().getChatRoomEntry(roomId, "memberList",
            object : IRongCoreCallback.ResultCallback<Map<String, String>>() {
                override fun onSuccess(map: Map<String, String>) {
                    runOnUi {
                        for (value in map.toMutableMap().values) {
                            Log.d(TAG_LOG, "toMutableMap value:$value")
                            val list: List<VideoChatMember> = getDefaultGson().fromJson(
                                value,
                                object : TypeToken<List<VideoChatMember>>() {}.type
                            )
                            val member = list.firstOrNull { it.getUserId().toString() == memberId }
                            if (member != null) {
                                nickname = member.getNickname()
                            }
                        }
                    }
                }

                override fun onError(e: IRongCoreEnum.CoreErrorCode?) {}
            })
    }

    /**
     * The label follows the adapter's reversed flag. The tv_sort click toggles that flag and then
     * calls this.
     */
    private fun updateSortText() {
        val adapter = anthologyAdapter
        if (adapter != null) {
            if (adapter.isReversed()) {
                tvSort.text = "正序"
            } else {
                tvSort.text = "倒序"
            }
        }
    }

    /**
     * Rereads memberList, posts a join notice of type 1 for the member whose id matches, and
     * replaces the member list with each parsed value. A member not yet in the list gets no
     * notice, but the list is still refreshed.
     */
    private fun onMemberJoined(memberId: String) {
        RongChatRoomClient.getInstance().getChatRoomEntry(roomId, "memberList",
            object : IRongCoreCallback.ResultCallback<Map<String, String>>() {
                override fun onSuccess(map: Map<String, String>) {
                    runOnUi {
                        for (value in map.toMutableMap().values) {
                            Log.d(TAG_LOG, "toMutableMap value:$value")
                            val list: List<VideoChatMember> = getDefaultGson().fromJson(
                                value,
                                object : TypeToken<List<VideoChatMember>>() {}.type
                            )
                            val member = list.firstOrNull { it.getUserId().toString() == memberId }
                            if (member != null) {
                                val message = VideoChatMessage()
                                message.setContent("一起来看剧啦")
                                message.setNickname(member.getNickname())
                                message.setType(1)
                                chatAdapter.addMessage(message)
                                rvChat.scrollToPosition(chatAdapter.itemCount - 1)
                            }
                            memberAdapter.setData(list.toMutableList())
                        }
                    }
                }

                override fun onError(e: IRongCoreEnum.CoreErrorCode?) {}
            })
    }

    /**
     * Confirm leaves through leaveRoomIfNeeded and then finishes; cancel only closes the dialog.
     * It is set not cancelable, so only its two buttons close it.
     */
    private fun showLeaveDialog(title: String) {
        val dialog = CommonDialog(getContext())
        dialog.setMessage(null)
        dialog.setTitle(title)
        dialog.setCancelText("取消")
        dialog.setConfirmText("确认")
        dialog.setCancelable(false)
        dialog.setOnCancelClickListener {
            dialog.dismiss()
        }
        dialog.setOnConfirmClickListener {
            leaveRoomIfNeeded()
            dialog.dismiss()
            finish()
        }
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    /**
     * Reads the room's vodId entry and requests the detail for each value; the answer arrives in
     * onGetVideoDetail. Errors are only logged.
     */
    private fun loadRoomVideo() {
        RongChatRoomClient.getInstance().getChatRoomEntry(roomId,
            "vodId",
            object : IRongCoreCallback.ResultCallback<Map<String, String>>() {
                override fun onSuccess(map: Map<String, String>) {
                    runOnUi {
                        for (value in map.toMutableMap().values) {
                            Log.d(TAG_LOG, "getVodId播放视频Id:" + value)
                            videoPresenter.getVideoDetail(value, null)
                        }
                    }
                }

                override fun onError(e: IRongCoreEnum.CoreErrorCode) {
                    Log.d(TAG_LOG, "getVodId 失败:" + e.code)
                }
            })
    }

    /**
     * Returns true when the episode panel was visible, so onBackPressed stops there. A call during
     * the exit animation returns true without starting another one. The panel turns GONE only when
     * the animation ends.
     */
    private fun hideAnthology(): Boolean {
        if (llAnthologyLayout.visibility == View.VISIBLE) {
            if (exitAnimating) {
                return true
            }
            val animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_exit_down)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation?) {
                    llAnthologyLayout.visibility = View.GONE
                    exitAnimating = false
                }

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationStart(animation: Animation?) {}
            })
            llAnthologyLayout.startAnimation(animation)
            exitAnimating = true
            return true
        }
        return false
    }

    private fun initChatKeyBoard() {
        chatKeyBoard.setOnClickListener(object : ChatKeyBoard.OnClickListener {
            // The send button hands the typed text to sendMessage.
            override fun onSendClick(content: CharSequence) {
                sendMessage(content)
            }
        })
    }

    /**
     * DialogManager allows one instance at a time. Confirm accepts exactly 4 characters: 123 shows
     * the error and keeps the dialog open, while 1234 sends the private update. Cancel puts the
     * switch back to its state before the tap, the negation of isPublic, without firing
     * onCheckedChanged. Both paths make the switch clickable again.
     */
    private fun showPasswordDialog(isPublic: Boolean) {
        if (!DialogManager.isShowing(PrivatePasswordDialog::class.java)) {
            val dialog = PrivatePasswordDialog(getContext())
            dialog.setDialogTitle("设置私密放映厅密码")
            dialog.setCancelable(false)
            dialog.setOnConfirmClickListener {
                val password = dialog.getPassword()
                if (password.length == 4) {
                    updateRoomPrivate(isPublic, password)
                    setPrivateSwitchClickable(true)
                    dialog.dismiss()
                } else {
                    dialog.showError(true, "请输入4位密码")
                }
            }
            dialog.setOnCancelClickListener {
                sbPrivate.setCheckedNoEvent(!isPublic)
                updatePrivateText(!isPublic)
                dialog.dismiss()
                setPrivateSwitchClickable(true)
            }
            DialogManager.show(dialog)
        }
    }

    /**
     * Registers this activity for connection changes and installs the room listeners for
     * destruction, member joins and quits, and key-value updates.
     */
    private fun addRoomListener() {
        RongCoreClient.addConnectionStatusListener(this)
        RongChatRoomClient.setChatRoomAdvancedActionListener(object :
            RongChatRoomClient.ChatRoomAdvancedActionListener {
            override fun onDestroyed(chatRoomId: String?, type: IRongCoreEnum.ChatRoomDestroyType?) {
                Log.d(TAG_LOG, "监听聊天室状态，聊天室被销毁时触发")
                // Only destruction of this page's room counts. Foreground is read before
                // finishing, so the choice between alert and toast reflects the state at the
                // event.
                if (chatRoomId == roomId) {
                    runOnUi {
                        val foreground = isForeground()
                        Log.d(TAG_LOG, "弹出对话框")
                        finishForRoomDismissed()
                        if (foreground) {
                            // The alert opens through a transparent route 500 ms after this page
                            // has finished. In the background, a toast carries the message with
                            // client info appended.
                            runOnMainDelayed({
                                ARouter.getInstance().build("/common/transparent").apply {
                                    withString("action", ShowAlertDialogAction::class.java.name)
                                    withParcelable("arg", ShowAlertDialogActionArg().apply { setMessage("该房间已被房主解散了") })
                                }.navigation()
                            }, 500L)
                        } else {
                            showToast(getContext(), "该房间已被房主解散了(" + getClientInfo(getContext()) + ")")
                        }
                    }
                }
            }

            override fun onJoined(chatRoomId: String?) {
                Log.d(TAG_LOG, "监听聊天室状态，加入聊天室时触发")
            }

            override fun onQuited(chatRoomId: String?) {
                Log.d(TAG_LOG, "监听聊天室状态，退出聊天室时触发")
            }

            override fun onError(chatRoomId: String?, code: IRongCoreEnum.CoreErrorCode?) {}

            override fun onJoining(chatRoomId: String?) {}

            override fun onReset(chatRoomId: String?) {}
        })
        // On a join, refreshes the members through onMemberJoined. On the master's device it also
        // sends the current episode and position addressed to the newcomer, so they start in step.
        // On a quit, removes the member unless it is this user. The title count is reset from the
        // adapter after each action.
        RongChatRoomClient.setChatRoomMemberListener { chatRoomMemberActions, _ ->
            runOnUi {
                for (action in chatRoomMemberActions) {
                    if (action.chatRoomMemberAction == ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_JOIN) {
                        Log.d(TAG_LOG, "谁加入了房间用户id:" + action.userId)
                        onMemberJoined(action.userId)
                        if (isRoomMaster()) {
                            val playerPos = playerController.playerPos
                            val currentPosition = playerController.controlWrapper.currentPosition
                            sendPlayerStatus(action.userId, playerPos, currentPosition)
                        }
                    }
                    if (action.chatRoomMemberAction == ChatRoomMemberAction.ChatRoomMemberActionType.CHAT_ROOM_MEMBER_QUIT) {
                        Log.d(TAG_LOG, "谁退出了房间用户id:" + action.userId)
                        if (User.getInstance().getId().toString() != action.userId) {
                            memberAdapter.removeMember(action.userId)
                        }
                    }
                    titleView.mMemberCount = memberAdapter.itemCount.toString()
                }
            }
        }
        RongChatRoomClient.getInstance().addKVStatusListener(kvStatusListener)
    }

    /**
     * Shown when the switch turns on. Confirm sends a public update with an empty password, since
     * sbPrivate is checked and so counts as public. Cancel resets the switch to private through
     * applyPrivateType(2).
     */
    private fun showPublicDialog() {
        if (!DialogManager.isShowing(CommonDialog::class.java)) {
            val dialog = CommonDialog(getContext())
            dialog.setMessage(null)
            dialog.setTitle("设为公开反映厅后,所有人均可加入")
            dialog.setConfirmText("公开")
            dialog.setCancelable(false)
            dialog.setOnConfirmClickListener {
                dialog.dismiss()
                setPrivateSwitchClickable(true)
                updateRoomPrivate(sbPrivate.isChecked, "")
            }
            dialog.setOnCancelClickListener {
                dialog.dismiss()
                setPrivateSwitchClickable(true)
                applyPrivateType(2)
            }
            DialogManager.show(dialog)
        }
    }

    /**
     * Builds the player view, its controller and components. It wraps the controller's
     * ControlWrapper so the master's start and pause also push the playback status to the room. It
     * must run before anything reads playerController or mVideoController.
     */
    private fun initVideoView() {
        val view = VideoView<AbstractPlayer>(this)
        videoView = view
        // Height is 0.5625 of the shorter screen side, so 1080 px gives 607 and the height doesn't
        // change on rotation.
        view.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            (Math.min(getScreenWidth(this), getScreenHeight(this)) * 0.5625f).toInt()
        )
        // Progress saving is disabled and the saved progress is always 0, so the player never
        // restores a locally stored position.
        view.setProgressManager(object : ProgressManager() {
            override fun saveProgress(url: String?, progress: Long) {
            }

            override fun getSavedProgress(url: String?): Long = 0
        })
        val controller = object : StandardVideoController(getContext()) {}
        // Fast forward is off for everyone. Dragging the position is allowed only for the master,
        // and setMasterId updates it later.
        controller.setCanFastForward(false)
        controller.setCanChangePosition(isRoomMaster())
        controller.setListenerOrientationChange(!listenOrientation)
        mVideoController = controller
        controller.addControlComponent(playerController)
        controller.addControlComponent(titleView)
        controller.addControlComponent(RoomTitleBarComponent(titleView))
        controller.addControlComponent(RoomControlView(getContext(), playerController))
        controller.addControlComponent(VideoStateView(view))
        controller.addControlComponent(VideoErrorView(getContext()))
        controller.setEnableInNormal(true)
        view.setVideoController(controller)
        // The original wrapper is captured before it is replaced, so the overrides still run the
        // normal start and pause first.
        val originalWrapper: MediaPlayerControl = controller.getControlWrapper()
        controller.setControlWrapper(object : ControlWrapper(view, controller) {
            override fun start() {
                originalWrapper.start()
                // 房主的播放/暂停同步给房间成员
                if (isRoomMaster()) syncProgress()
            }

            override fun pause() {
                originalWrapper.pause()
                if (isRoomMaster()) syncProgress()
            }
        })
        flVideoContainer.addView(view)
    }

    private fun showShareDialog() {
        shareService?.showShareDialog(getContext(), onShareClick)
    }

    /**
     * Type 1 checks the switch and shows the public label; any other value unchecks it and shows
     * the private label. onCheckedChanged is not fired.
     */
    private fun applyPrivateType(type: Int) {
        sbPrivate.setCheckedNoEvent(type == 1)
        updatePrivateText(type == 1)
    }

    private fun updatePrivateText(isPublic: Boolean) {
        if (isPublic) {
            tvPrivate.text = "公开放映厅"
        } else {
            tvPrivate.text = "私密放映厅"
        }
    }

    /**
     * Shows the privacy switch only to the master, starting checked as public. Sets roomId before
     * joining so key-value callbacks and messages target it. On success it posts the welcome
     * notice of type 0, opens the share dialog only on a fresh page, and tries to show the
     * content.
     */
    private fun joinChatRoom(chatRoomId: String) {
        if (isRoomMaster()) {
            sbPrivate.visibility = View.VISIBLE
            tvPrivate.visibility = View.VISIBLE
            sbPrivate.setCheckedNoEvent(true)
        } else {
            sbPrivate.visibility = View.GONE
            tvPrivate.visibility = View.GONE
        }
        roomId = chatRoomId
        RongImHelper.joinChatRoom(chatRoomId, -1, object : IRongCoreCallback.OperationCallback() {
            override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode) {
                Log.d(TAG_LOG, "joinChatRoom onError:" + coreErrorCode.code)
                runOnUi { statusLayout.showError() }
            }

            override fun onSuccess() {
                joinedRoom = true
                Log.d(TAG_LOG, "joinChatRoom onSuccess")
                runOnUiThread {
                    memberAdapter.setMasterId(masterId)
                    val message = VideoChatMessage()
                    message.setType(0)
                    message.setContent("欢迎和更多的人一起看剧聊剧！畅所欲言！看剧期间严禁出现违法乱纪、低俗色情、人身攻击，谈论政治等内容。请文明发言哦～")
                    chatAdapter.addMessage(message)
                    if (!fromSavedState) {
                        showShareDialog()
                    }
                    showContentIfReady()
                }
            }
        })
    }

    private fun disableOrientationListener() {
        if (listenOrientation) {
            orientationListener.disable()
        }
    }

    /**
     * Replaces the member list and picks up this user's nickname when they are in it. A null or
     * empty list leaves the current list unchanged.
     */
    private fun updateMembers(list: List<VideoChatMember>?) {
        if (!list.isNullOrEmpty()) {
            memberAdapter.setData(list)

            val self = list.firstOrNull { it.getUserId() == User.getInstance().getId() }
            self?.let { nickname = it.getNickname() }
        }
    }

    /**
     * Parses the single status entry, which the bracket wrap turns into a one-element list, and
     * acts only when it targets this user or all. It mirrors the master's play state and switches
     * episode when they differ. It then moves to the master's progress: seekTo when the player is
     * ready, or skipPositionWhenPlay while idle, preparing or buffering so the jump happens once
     * playback starts.
     */
    private fun applyMasterStatus(chatRoomKvMap: Map<String, String>) {
        Log.d(TAG_LOG, "同步房主的播放进度：" + chatRoomKvMap.values)
        val statuses: List<PlayerStatusBean> = getDefaultGson().fromJson(
            chatRoomKvMap.values.toString(),
            object : TypeToken<List<PlayerStatusBean>>() {}.type
        )
        if (statuses.isNotEmpty()) {
            val masterStatus = safeGet(statuses, 0)
            if (masterStatus != null) {
                // 将userId转换为字符串进行判断
                val userId = masterStatus.getUserId()
                val episodePos = masterStatus.getEpisodePos()
                val progress = masterStatus.getProgress()
                val masterPlayState = masterStatus.getPlayState()
                if (userId == User.getInstance().getId().toString() || userId.equals("all", true)) {
                    Log.d(
                        TAG_LOG,
                        "下发给" + userId + ",集数：" + episodePos + "，进度：" + progress + "，播放状态：" + masterPlayState
                    )
                    val vodPlayer = videoView
                    // 检查 vodPlayer 是否为空
                    if (vodPlayer == null) {
                        return
                    }

                    // State 1 is sent when the master's view was playing (see sendPlayerStatus);
                    // any other value pauses.
                    if (masterPlayState == 1) {
                        playing = true
                        vodPlayer.resume()
                    } else {
                        playing = false
                        vodPlayer.pause()
                    }
                    // 如果不是同一集，则切换视频并更新内部跟踪的集数
                    if (playerController.playerPos != episodePos) {
                        playerPosIndex = episodePos
                        playEpisode(episodePos, true)
                    }
                    // 同步播放进度
                    val playState = vodPlayer.currentPlayState
                    if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_BUFFERING) {
                        // 如果是idle、准备中或缓冲中状态，开始播放时再跳到该进度
                        vodPlayer.skipPositionWhenPlay(progress)
                    } else {
                        vodPlayer.seekTo(progress)
                    }
                }
            }
        }
    }

    /**
     * Runs on the master's device. A request of type 1 gets an answer addressed to the requesting
     * user, carrying the current episode and position; other types are ignored.
     */
    private fun applyMemberSync(chatRoomKvMap: Map<String, String>) {
        Log.d(TAG_LOG, "获取房主的播放进度：" + chatRoomKvMap.values)
        val memberSync: List<SyncRoomMasterStatusBean> = getDefaultGson().fromJson(
            chatRoomKvMap.values.toString(),
            object : TypeToken<List<SyncRoomMasterStatusBean>>() {}.type
        )
        if (memberSync.isNotEmpty()) {
            val first = safeGet(memberSync, 0)
            if (first != null) {
                val userId = first.getUserId()
                if (first.type == 1) {
                    val vodPlayer = videoView
                    if (vodPlayer == null) {
                        return
                    }
                    val progress = vodPlayer.currentPosition
                    val episodePos = playerController.playerPos
                    //把房主的播放进度发给请求同步的成员
                    sendPlayerStatus(userId.toString(), episodePos, progress)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        inviteBean = intent.getParcelableExtra("player_video_invite_room")
        Log.d(TAG_LOG, "initView")
        statusLayout.showLoading()
        setStatusBarLightMode(window, false)
        initVideoView()
        rvRoomMember.adapter = memberAdapter
        rvChat.adapter = chatAdapter
        RongCoreClient.addOnReceiveMessageListener(chatRoomListener)
        // Touching the chat list closes the keyboard panel. Returning false lets the list still
        // handle the touch and scroll.
        rvChat.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                chatKeyBoard.hidePanel()
            }
            false
        }
        // Tapping the label toggles the switch, which fires onCheckedChanged. The switch stays
        // unclickable until a privacy dialog closes.
        tvPrivate.setOnClickListener {
            setPrivateSwitchClickable(false)
            sbPrivate.isChecked = !sbPrivate.isChecked
        }
        addRoomListener()
        initChatKeyBoard()
        sbPrivate.setOnCheckedChangeListener(this)
        ivCloseAnthology.setOnClickListener(this)
        ivAddMember.setOnClickListener(this)
        tvSort.setOnClickListener(this)
        statusLayout.setRetryOnClickListener { loadData() }
        // Each layout pass while the keyboard is up keeps the newest chat message in view.
        rvChat.viewTreeObserver.addOnGlobalLayoutListener {
            if (chatKeyBoard.isKeyboardShown()) {
                rvChat.scrollToPosition(chatAdapter.itemCount - 1)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onGetVideoDetail(success: Boolean, detail: VideoDetail?) {
        if (success) {
            videoDetail?.destroy()
            videoDetail = detail
            loadImage(ivBg, videoDetail?.getVideoDetail()?.getCoverUrl()) { }
            if (detail?.getVideoDetail()?.typeName == "电影") {
                tvVodName.text = "正片：" + detail?.getVideoDetail()?.getVodName()
            } else {
                tvVodName.text = "剧集：" + detail?.getVideoDetail()?.getVodName()
            }
            anthologyAdapter = AnthologyAdapter { videoDetail!! }
            rvAnthology.adapter = anthologyAdapter
            val line = safeGet(videoDetail?.getVideoLines(), 0)
            if (line != null) {
                anthologyAdapter?.setData(line.getEpisodes())
            }
            anthologyAdapter?.setSelectedPosition(playerPosIndex)
            updateSortText()
            playerController.mOnPlayerPosChangedListener = { pos ->
                Log.d(TAG_LOG, "mOnPlayerPosChangedListener:$pos")
                anthologyAdapter?.setSelectedPosition(pos)
            }
            playEpisode(playerPosIndex, true)
            showContentIfReady()
        } else {
            statusLayout.showError()
        }
    }

    override fun beforeInitView(savedInstanceState: Bundle?) {
        // Runs before initView. A non-null bundle marks recreation and may bring back the saved
        // room, which is stored only for the master.
        super.beforeInitView(savedInstanceState)
        fromSavedState = savedInstanceState != null
        roomBean = savedInstanceState?.getParcelable("room_info")
    }

    /**
     * Clamps pos against the first line's episode count: negative or out-of-range values become 0.
     * For example, pos 7 with 5 episodes plays episode 0, and with no detail every pos becomes 0.
     * playerPos is set to pos as given, while the switch and the highlight use the clamped value.
     */
    fun playEpisode(pos: Int, autoPlay: Boolean = false) {
        val size = safeGet(videoDetail?.getVideoLines(), 0)?.getEpisodes()?.size ?: 0
        val safePos = if (pos < size && pos >= 0) pos else 0
        playerController.playerPos = pos
        playerController.switchEpisode(safePos, autoPlay)
        anthologyAdapter?.setSelectedPosition(safePos)
    }

    /**
     * Finds the clicked item in the first video line. An index of -1 or a missing detail leaves
     * playback unchanged.
     */
    fun onEpisodeClick(item: VideoEpisode) {
        val index = videoDetail?.getVideoDetail()?.getVideoLines()?.get(0)?.getEpisodes()?.indexOf(item)
        if (index != null && index >= 0) {
            playEpisode(index)
        }
    }

    /**
     * Success with a bean connects with its token; success with a null bean does nothing; failure
     * shows the error state.
     */
    override fun onGetRongCloudToken(success: Boolean, bean: RongCloudBean?) {
        if (success) {
            if (bean != null) {
                connectRongCloud(bean.getToken())
            }
        } else {
            statusLayout.showError()
        }
    }

    /**
     * Sends a text message to the room with the sender's nickname in extra, where chatRoomListener
     * reads it. The message is added to the lists only in onSuccess, from the returned message, so
     * a failed send shows a toast and leaves the chat unchanged.
     */
    fun sendMessage(msg: CharSequence) {
        if (nickname == null) {
            queryNickname(User.getInstance().getId().toString())
        }
        val name = nickname ?: User.getInstance().getNickname()
        val content: MessageContent = TextMessage.obtain(msg.toString())
        content.extra = name.toString()
        val message = Message.obtain(roomId, Conversation.ConversationType.CHATROOM, content)
        RongIMClient.getInstance().sendMessage(message, null, null, object : IRongCallback.ISendMessageCallback {
            override fun onSuccess(message: Message) {
                runOnUi {
                    val senderUserId = message.senderUserId
                    // The content was built with TextMessage.obtain, so this cast holds for the
                    // returned message.
                    val textMessage = message.content as TextMessage
                    val text = textMessage.content
                    val extra = textMessage.extra
                    Log.d(TAG_LOG, "发送消息成功：" + extra + ":发送了:" + text)
                    val chatMessage = VideoChatMessage()
                    chatMessage.setContent(text)
                    chatMessage.setNickname(extra)
                    chatMessage.setType(if (senderUserId == masterId.toString()) 3 else 2)
                    chatAdapter.addMessage(chatMessage)
                    rvChat.scrollToPosition(chatAdapter.itemCount - 1)
                    titleView.addMessage(chatMessage)
                }
            }

            override fun onAttached(message: Message?) {}

            override fun onError(message: Message?, code: RongIMClient.ErrorCode?) {
                runOnUi { toastRes(R.string.request_network_default_error_msg) }
            }
        })
    }

    /**
     * Stores the bean and reruns loadData, which now takes the invite path.
     */
    override fun onInviteRoomInfo(success: Boolean, bean: InviteVideoChatRoomBean?) {
        if (success && bean != null) {
            inviteBean = bean
            loadData()
        } else {
            statusLayout.showError()
        }
    }

    /**
     * Code 1001 finishes the page. Every code then shows the message: as an alert 500 ms later in
     * the foreground, or as a toast with client info otherwise.
     */
    override fun onRoomError(code: Int, errorMsg: String) {
        if (code == 1001) {
            finish()
        }
        if (isForeground()) {
            runOnMainDelayed({
                ARouter.getInstance().build("/common/transparent").apply {
                    withString("action", ShowAlertDialogAction::class.java.name)
                    withParcelable("arg", ShowAlertDialogActionArg().apply { setMessage(errorMsg) })
                }.navigation()
            }, 500L)
        } else {
            showToast(getContext(), errorMsg + "(" + getClientInfo(getContext()) + ")")
        }
    }

    /**
     * The master broadcasts the new episode to all members starting at progress 0; members only
     * move the highlight.
     */
    fun onEpisodeChanged(pos: Int) {
        anthologyAdapter?.setSelectedPosition(pos)
        if (isRoomMaster()) {
            sendPlayerStatus("ALL", pos, 0L)
        }
    }

    /**
     * Code 1001 finishes plainly, 1002 finishes with result code 11 and the room id, and other
     * codes keep the page open. In every case the message is shown as in onRoomError.
     */
    override fun onJoinRoomError(code: Int, errorMsg: String) {
        if (code != 1001) {
            if (code == 1002) {
                finishForJoinFailed()
            }
        } else {
            finish()
        }
        if (isForeground()) {
            runOnMainDelayed({
                ARouter.getInstance().build("/common/transparent").apply {
                    withString("action", ShowAlertDialogAction::class.java.name)
                    withParcelable("arg", ShowAlertDialogActionArg().apply { setMessage(errorMsg) })
                }.navigation()
            }, 500L)
        } else {
            showToast(getContext(), errorMsg + "(" + getClientInfo(getContext()) + ")")
        }
    }

    /**
     * Applies the room's master, capacity and share text to this page and the title view, then
     * joins its chat room. setMasterId runs first, so joinChatRoom shows the privacy switch to the
     * right user.
     */
    override fun onRoomInfo(success: Boolean, bean: VideoChatRoomBean?) {
        if (success) {
            if (bean != null) {
                roomBean = bean
                setMasterId(bean.getMasterId())
                maxNumber = bean.getMaxNumber()
                shareText = bean.getShareText()
                titleView.mShareText = shareText
                titleView.mMaxNumber = maxNumber
                joinChatRoom(bean.getRoomId())
            }
        } else {
            statusLayout.showError()
        }
    }

    /**
     * type is the value that was requested; on success the switch shows it.
     */
    override fun onSetRoomPrivate(roomId: String, type: Int, code: String, success: Boolean) {
        if (success) {
            applyPrivateType(type)
        } else {
            // A failed update puts the switch back to the type the room still has.
            applyPrivateType(if (type == 1) 2 else 1)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onBackPressed() {
        if (videoView?.onBackPressed() == true) {
            return
        }
        if (chatKeyBoard.hidePanel()) {
            return
        }
        if (hideAnthology()) {
            return
        }
        // While the content shows, leaving asks for confirmation first. In any other
        // state back leaves immediately.
        if (statusLayout.status == StatusLayout.STATUS_CONTENT) {
            if (isRoomMaster()) {
                showLeaveDialog("确定关闭房间")
            } else {
                showLeaveDialog("确定退出房间")
            }
        } else {
            leaveRoomIfNeeded()
            super.onBackPressed()
        }
    }

    /**
     * Only a kick by another login is handled. leaving is set first so leaveRoomIfNeeded sends no
     * quit, then the page finishes and shows a notice as an alert or a toast.
     */
    override fun onChanged(status: IRongCoreListener.ConnectionStatusListener.ConnectionStatus) {
        when (status) {
            IRongCoreListener.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT -> {
                leaving = true
                runOnUi {
                    finish()
                    if (isForeground()) {
                        runOnMainDelayed({
                            ARouter.getInstance().build("/common/transparent").apply {
                                withString("action", ShowAlertDialogAction::class.java.name)
                                withParcelable("arg", ShowAlertDialogActionArg().apply { setMessage("你已被踢出房间") })
                            }.navigation()
                        }, 500L)
                    } else {
                        showToast(getContext(), "你已被踢出房间(" + getClientInfo(getContext()) + ")")
                    }
                }
            }

            else -> {}
        }
    }

    /**
     * Turning the switch on asks for public confirmation, and turning it off asks for a
     * 4-character password. The switch stays unclickable until either dialog closes.
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (buttonView.id == R.id.sb_private) {
            setPrivateSwitchClickable(false)
            if (isChecked) {
                showPublicDialog()
            } else {
                showPasswordDialog(isChecked)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_close_anthology -> {
                hideAnthology()
            }

            // The toast's limit text is fixed, while the check uses maxNumber from the room.
            R.id.iv_add_member -> {
                // Sharing stays allowed while the member count is below maxNumber.
                if (memberAdapter.itemCount < maxNumber) {
                    showShareDialog()
                } else {
                    showToast(getContext(), "对不起，目前放映厅只支持8人同时观看")
                }
            }

            // Flips the order, updates the label, redraws every item and returns to the top.
            R.id.tv_sort -> {
                val adapter = anthologyAdapter
                if (adapter != null) {
                    adapter.setReversed(!adapter.isReversed())
                    updateSortText()
                    adapter.notifyDataSetChanged()
                    rvAnthology.scrollToPosition(0)
                }
            }
        }
    }

    /**
     * Landscape stops the window from resizing for the keyboard and portrait lets it resize; both
     * keep the keyboard hidden when the window gains focus.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
    }

    override fun onDestroy() {
        // Releases both the page's player and the shared player manager before the IM cleanup.
        super.onDestroy()
        videoView?.release()
        VideoPlayerManager.release()
        RongCoreClient.removeConnectionStatusListener(this)
        RongCoreClient.removeOnReceiveMessageListener(chatRoomListener)
        RongChatRoomClient.getInstance().removeKVStatusListener(kvStatusListener)
        // Disconnects the IM session on every destroy; connection, message and KV listeners are
        // removed first.
        RongImHelper.disconnect()
    }

    /**
     * Saves the last-watched record and pauses. Progress is written only when the controller is
     * still on the record's episode; the update time and the global store happen whenever a record
     * exists. A detail with a null vodId returns early and skips the rest of this method.
     */
    override fun onPause() {
        super.onPause()
        disableOrientationListener()
        val detail = videoDetail
        val view = videoView ?: return
        if (detail != null) {
            if (detail.getVodId() == null) {
                return
            }
            val lastLookVideo: LastLookVideo? = playerController.mLastLookVideo
            if (lastLookVideo != null) {
                if (playerController.playerPos == lastLookVideo.getEpisodePos()) {
                    lastLookVideo.setProgress(view.currentPosition)
                }
                lastLookVideo.setUpdateTime(System.currentTimeMillis())
                GlobalDataManager.getInstance().put(LastLookVideo::class.java, lastLookVideo)
            }
        }
        // Any state other than paused, such as playing or buffering, marks the player for resume
        // in onResume.
        if (view.currentPlayState != VideoView.STATE_PAUSED) {
            resumeOnForeground = true
        }
        view.pause()
    }

    override fun onResume() {
        super.onResume()
        if (resumeOnForeground) {
            videoView?.resume()
        }
        resumeOnForeground = false
        enableOrientationListener()
    }

    /**
     * Only the master saves the room, so only a recreated master page rebuilds it from the bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bean = roomBean
        if (isRoomMaster() && bean != null) {
            outState.putParcelable("room_info", bean)
        }
    }

    /**
     * Chooses how to enter the room. An invite bean connects straight with its token and applies
     * its settings. A room id asks the presenter to join. With neither, this user creates a room,
     * starting by fetching an IM token.
     */
    override fun loadData() {
        val bean = inviteBean
        val id = roomIdArg
        if (bean != null) {
            Log.d(TAG_LOG, "邀请进入房间")
            val token = bean.getToken()
            setMasterId(bean.getMasterId())
            maxNumber = bean.getMaxNumber()
            shareText = bean.getShareText()
            titleView.mMaxNumber = maxNumber
            titleView.mShareText = shareText
            invited = true
            connectRongCloud(token)
        } else if (id != null) {
            roomPresenter.joinRoom(id, privatePasswordArg, jumpCheckArg)
        } else {
            Log.d(TAG_LOG, "房主创建房间")
            roomPresenter.getRongCloudToken()
        }
    }

    /**
     * Writes a memberSync request of type 1 with this user's id. The master reads it in
     * applyMemberSync and replies with a status entry addressed to this user.
     */
    fun requestMasterSync() {
        val bean = SyncRoomMasterStatusBean()
        bean.setUserId(User.getInstance().getId())
        bean.type = 1
        val json = getDefaultGson().toJson(bean)
        RongChatRoomClient.getInstance().forceSetChatRoomEntry(
            roomId, "memberSync", json, false, true, null,
            object : IRongCoreCallback.OperationCallback() {
                override fun onSuccess() {}

                override fun onError(coreErrorCode: IRongCoreEnum.CoreErrorCode?) {}
            })
    }

    /**
     * Compares masterId with the signed-in user's id, and returns false when there is no user.
     */
    fun isRoomMaster(): Boolean {
        val user: User? = User.getInstance()
        return user != null && masterId == user.getId()
    }

    /**
     * The master pushes its episode and position to all; a member asks the master instead and
     * shows a waiting toast. It also runs after every start and pause through the wrapped
     * ControlWrapper, where only the master reaches it.
     */
    fun syncProgress() {
        val view = videoView ?: return
        if (isRoomMaster()) {
            val currentPosition = view.currentPosition
            sendPlayerStatus("all", playerController.playerPos, currentPosition)
        } else {
            requestMasterSync()
            showToast(getContext(), "正在同步房主的进度中...")
        }
    }

    override fun setLoadingStateListener(setter: LoadingStateListener) {
        // 本页面不使用加载状态回调
    }

    companion object {
        /**
         * Tag shared by every log line of this page.
         */
        const val TAG_LOG = "ROOM_LOG"
    }
}
