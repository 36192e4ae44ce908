/*
 * Each method builds an API interface for a base URL, passes its request through bind and
 * subscribes the caller's observer, which receives the BaseResponse. Most calls use getBaseUrl()
 * with an interface per area; the unread count and invite info use defaultApi, and checkUpdate
 * uses URLConfig.URL_UPDATE. device() feeds the report and invite-record calls, and an empty
 * string is sent in its place when there is no current info.
 */
package com.lanlatra.video.modules.index.mvp

import com.lanlatra.basic.app.App
import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.bean.BaseResponse
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.config.URLConfig
import com.lanlatra.basic.info.InfoManager
import com.lanlatra.basic.util.AppInfoUtils
import com.lanlatra.bean2.MessageCountType
import com.lanlatra.bean2.PopularizeInfo
import com.lanlatra.repository.config.ConfigBean
import com.lanlatra.video.modules.index.bean.UpdateBean
import com.lanlatra.video.modules.index.bean2.ActivityReportResult
import com.lanlatra.video.modules.index.bean2.AdActivity
import com.lanlatra.video.modules.index.bean2.InviteRecordBean
import com.lanlatra.video.modules.index.bean2.MemberInfoBean
import com.lanlatra.video.modules.index.bean2.MemberPageBean
import com.lanlatra.video.modules.index.bean2.SquareBean
import com.lanlatra.video.modules.index.u.ActivityApi
import com.lanlatra.video.modules.index.u.IndexApi
import com.lanlatra.video.modules.index.u.InviteApi
import com.lanlatra.video.modules.index.u.MemberApi
import com.lanlatra.video.modules.index.u.SquareApi
import frame.common.net.base.model.BaseApiModel
import io.reactivex.rxjava3.core.Observer

/**
 * The index screens' requests, on URL_API; the update check goes to URL_UPDATE like the account
 * one. clear() (the presenter's detach) cancels those still running.
 */
class IndexRepository : BaseApiModel<IndexApi>() {

    /** The device string the activity report and invite list send. */
    private fun device(): String? = InfoManager.getInstance().current?.value

    fun checkUpdate(observer: Observer<BaseResponse<UpdateBean>>) {
        // Sends the literal 2 with the version name of App.getInstance().
        bind(createApi(URLConfig.URL_UPDATE, ActivityApi::class.java)
            .checkUpdate(2, AppInfoUtils.getVersionName(App.getInstance()))).subscribe(observer)
    }

    fun getConfig(observer: Observer<BaseResponse<ConfigBean>>) {
        bind(createApi(getBaseUrl(), ActivityApi::class.java).getConfig()).subscribe(observer)
    }

    fun getActivities(observer: Observer<BaseResponse<List<AdActivity>>>) {
        bind(createApi(getBaseUrl(), ActivityApi::class.java).getActivities()).subscribe(observer)
    }

    /** The signing key is not in this tree, so the report goes out unsigned. */
    fun reportActivity(activity: AdActivity, observer: Observer<BaseResponse<ActivityReportResult>>) {
        // Sends the activity id, the device string or an empty one, and an empty final argument.
        bind(createApi(getBaseUrl(), ActivityApi::class.java)
            .reportActivity(activity.id, device() ?: "", "")).subscribe(observer)
    }

    fun getUnreadMessageCount(observer: Observer<BaseResponse<MessageCountType>>) {
        // Goes through defaultApi from the base model rather than through createApi, as does
        // getPopularizeInfo.
        bind(defaultApi.getUnreadMessageCount()).subscribe(observer)
    }

    fun getPopularizeInfo(observer: Observer<BaseResponse<PopularizeInfo>>) {
        bind(defaultApi.getPopularizeInfo()).subscribe(observer)
    }

    fun getInviteRecords(page: Int, observer: Observer<BaseResponse<BasePageBean<InviteRecordBean>>>) {
        // The device string, or an empty one, goes first; the page size is fixed at 20.
        bind(createApi(getBaseUrl(), InviteApi::class.java)
            .getInviteRecords(device() ?: "", page, 20)).subscribe(observer)
    }

    fun getUser(observer: Observer<BaseResponse<User>>) {
        bind(createApi(getBaseUrl(), MemberApi::class.java).getUser()).subscribe(observer)
    }

    fun getMemberInfo(memberId: Int, observer: Observer<BaseResponse<MemberInfoBean>>) {
        bind(createApi(getBaseUrl(), MemberApi::class.java).getMemberInfo(memberId)).subscribe(observer)
    }

    fun getMemberPage(memberId: Int, observer: Observer<BaseResponse<MemberPageBean>>) {
        bind(createApi(getBaseUrl(), MemberApi::class.java).getMemberPage(memberId)).subscribe(observer)
    }

    /** The square's first page, fresh. */
    fun getSquareFilms(observer: Observer<BaseResponse<BasePageBean<SquareBean>>>) {
        // Fixed at page 1 with 20 items; there is no page parameter, so callers cannot page
        // further.
        bind(createApi(getBaseUrl(), SquareApi::class.java).getSquareFilms(1, 20)).subscribe(observer)
    }
}
