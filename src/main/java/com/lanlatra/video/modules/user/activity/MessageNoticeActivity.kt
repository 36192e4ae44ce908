/*
 * Shows whether the system allows notifications for the app, and lets the user switch five kinds
 * of message notice on or off. Each kind is held as an int, and updateSwitches copies those ints
 * onto the switches without firing their listeners. Settings load from the presenter only when the
 * user is logged in, and they load again on every User global event. A toggle sends all five
 * values, and the stored ints change only when onSettingsUpdated reports success. The status label
 * is refreshed on create, on resume, and when the settings screen returns with request code 100.
 */
package com.lanlatra.video.modules.user.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.FrameLayout
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.global.observeGlobalEvent
import com.lanlatra.basic.mvp.BindPresenter
import com.lanlatra.basic.mvp.lazyPresenter
import com.lanlatra.basic.util.isNotificationEnabled
import com.lanlatra.basic.util.showToast
import com.lanlatra.basic.util.startLogin
import com.lanlatra.basic.widget.SimpleTextView
import com.lanlatra.basic.widget.SwitchButton
import com.lanlatra.push.PushManager
import com.lanlatra.video.feature.account.contract.MessagePresenter
import com.lanlatra.video.feature.account.contract.MessageResultView
import com.lanlatra.video.account.contract.MessageView
import com.lanlatra.video.feature.account.push.PushHelper
import com.lanlatra.video.modules.user.bean.MessageSettingBean
import com.lanlatra.video.modules_user.R
import lib.view.binding.delegate.bindView

@BindPresenter(MessagePresenter::class)
internal class MessageNoticeActivity : BaseActivity(R.layout.activity_message_notice), MessageResultView {

    private val settingLayout: FrameLayout by bindView(R.id.fl_notice_setting)
    private val noticeView: SimpleTextView by bindView(R.id.tv_notice)
    private val likeSwitch: SwitchButton by bindView(R.id.sb_like)
    private val commentSwitch: SwitchButton by bindView(R.id.sb_comment)
    private val fansSwitch: SwitchButton by bindView(R.id.sb_fans)
    private val followSwitch: SwitchButton by bindView(R.id.sb_follow)
    private val danmuSwitch: SwitchButton by bindView(R.id.sb_danmu)

    private val noticeSettingView: SimpleTextView by bindView(R.id.tv_notice_setting)

    private val presenter: MessageView by lazyPresenter()

    // 1 = off, anything else = on
    private var likeType = 2
    /**
     * Every type starts at 2, so all five switches show on before settings load or when the user
     * is logged out.
     */
    private var commentType = 2
    private var followType = 2
    private var fansType = 2
    private var danmuType = 2

    override fun notifyAttached() {
        // A logged-out user skips the request and keeps the default values.
        if (User.isLogin()) {
            presenter.loadSettings()
        }
    }

    override fun onSettingLoaded(messageSettingBean: MessageSettingBean) {
        likeType = messageSettingBean.like
        commentType = messageSettingBean.comment
        followType = messageSettingBean.follow
        fansType = messageSettingBean.fans
        danmuType = messageSettingBean.danmu
        updateSwitches()
    }

    override fun notifyCreated() {
        refreshNoticeStatus()
        updateSwitches()
        settingLayout.setOnClickListener {
            openNotificationSettings()
        }
        // Any User global event re-runs notifyAttached, which loads the settings if the user is
        // now logged in.
        observeGlobalEvent(this, User::class.java, { notifyAttached() }, false)

        bindSwitchListeners()
    }

    private fun bindSwitchListeners() {
        setOf(likeSwitch, commentSwitch, followSwitch, fansSwitch, danmuSwitch)
            .forEach { 
                it.setOnCheckedChangeListener listener@ { button, isChecked ->
                    if (!User.isLogin()) {
                        startLogin()
                        updateSwitches()
                        return@listener
                    }
                    // Only the toggled kind takes the new value, 2 for checked and 1 for
                    // unchecked, and the others are sent as stored. Example: with all at 2,
                    // unchecking comment sends (2, 1, 2, 2, 2). The fields stay unchanged until
                    // onSettingsUpdated runs.
                    when (button.id) {
                        R.id.sb_like -> {
                            presenter.updateSettings(if (isChecked) 2 else 1, commentType, followType, fansType, danmuType)
                        }
                        R.id.sb_comment -> {
                            presenter.updateSettings(likeType, if (isChecked) 2 else 1, followType, fansType, danmuType)
                        }
                        R.id.sb_follow -> {
                            presenter.updateSettings(likeType, commentType, if (isChecked) 2 else 1, fansType, danmuType)
                        }
                        R.id.sb_fans -> {
                            presenter.updateSettings(likeType, commentType, followType, if (isChecked) 2 else 1, danmuType)
                        }
                        R.id.sb_danmu -> {
                            presenter.updateSettings(likeType, commentType, followType, fansType, if (isChecked) 2 else 1)
                        }
                    }
                }
            }
    }

    private fun openNotificationSettings() {
        val intent = Intent()
        try {
            // From Android O the app's notification settings page opens; older versions open the
            // app details page as a new task.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.applicationInfo.uid)
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:${context.packageName}")
            }
            // Request code 100 is matched in onActivityResult to refresh the status label.
            startActivityForResult(intent, 100)
        } catch (e: Exception) {
            // If no activity accepts that intent, the same intent is retried with the general
            // settings action, and a second failure is ignored.
            try {
                intent.action = "android.settings.SETTINGS"
                startActivityForResult(intent, 100)
            } catch (ignored: Exception) {
            }
        }
    }

    private fun refreshNoticeStatus() {
        // The hint view is shown only while notifications are disabled.
        if (isNotificationEnabled()) {
            noticeView.setText("已开启")
            noticeSettingView.visibility = View.GONE
        } else {
            noticeView.setText("未开启")
            noticeSettingView.visibility = View.VISIBLE
        }
    }

    private fun updateSwitches() {
        likeSwitch.setCheckedNoEvent(likeType != 1)
        commentSwitch.setCheckedNoEvent(commentType != 1)
        followSwitch.setCheckedNoEvent(followType != 1)
        fansSwitch.setCheckedNoEvent(fansType != 1)
        danmuSwitch.setCheckedNoEvent(danmuType != 1)
    }

    override fun onSettingsUpdated(
        likeType: Int, commentType: Int, followType: Int,
        fansType: Int, danmuType: Int, success: Boolean) {
        if (success) {
            this.likeType = likeType
            this.commentType = commentType
            this.fansType = fansType
            this.danmuType = danmuType
            // Push is switched only when the follow value actually changes: 1 disables it through
            // PushManager, and any other value enables it through PushHelper.
            if (this.followType != followType) {
                this.followType = followType
                if (followType == 1) {
                    PushManager.disable()
                } else {
                    PushHelper.enable()
                }
            }
        } else {
            // On failure the stored ints keep their old values, so the updateSwitches call below
            // moves the switch back.
            context.showToast("网络访问失败，请稍后设置")
        }
        updateSwitches()
    }

    override fun finish() {
        // Every exit reports RESULT_OK to the caller, whatever was changed.
        setResult(RESULT_OK)
        super.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100) {
            refreshNoticeStatus()
        }
    }

    override fun onResume() {
        // Running on each resume picks up notification permission changes made outside this
        // screen.
        refreshNoticeStatus()
        super.onResume()
    }
}
