/*
 * Lists the result callbacks a user-profile screen can receive, such as member info, pages of
 * interactions, liked videos, follow lists and comment details, plus follow, delete and search
 * outcomes and errors. Every method has an empty default body, so an implementer overrides only
 * the callbacks its screen uses and the rest do nothing when called. It also inherits the members
 * of HostProvider.
 */
package com.lanlatra.video.account.contract

import com.lanlatra.basic.bean.BasePageBean
import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.video.modules.user.bean.FocusFansListBean
import com.lanlatra.video.modules.user.bean.FocusFansStatusBean
import com.lanlatra.video.modules.user.bean.InteractionListBean
import com.lanlatra.video.modules.user.bean.LikeVideoBean
import com.lanlatra.video.modules.user.bean.MemberInfoBean
import com.lanlatra.video.modules.user.bean.MemberPageBean
import com.lanlatra.video.modules.user.bean.PersonalPageTopBean
import com.lanlatra.video.modules.user.bean.UserCommentDetailBean
import com.lanlatra.video.modules.user.bean.UserReplyCommentDetailBean

/**
 * 用户资料视图
 */
interface UserProfileView : HostProvider {

    fun showMemberInfo(memberInfoBean: MemberInfoBean) {}

    fun showMemberPage(memberPageBean: MemberPageBean) {}

    fun showInteractionList(list: BasePageBean<InteractionListBean>) {}

    fun showInteractionItem(item: InteractionListBean) {}
    
    fun showLikeVideos(list: BasePageBean<LikeVideoBean>) {}

    fun showInteractionUpdated(item: InteractionListBean) {}

    fun showFollowResult(memberId: Int, action: Int, cancel: Boolean) {}

    fun showCommentDetail(userCommentDetailBean: UserCommentDetailBean) {}

    fun showInteractionRemoved(item: InteractionListBean) {}

    fun showUserReplyComments(list: BasePageBean<UserReplyCommentDetailBean>) {}

    fun showPersonalPageTop(list: BasePageBean<PersonalPageTopBean>) {}

    fun showDeleteResult(ids: List<Int>, fid: Boolean) {}

    fun showLikeVideoList(list: BasePageBean<LikeVideoBean>) {}

    fun showSearchResult(keyword: Int, page: Int, refresh: Int, requestId: Int, finished: Boolean) {}

    fun showFocusFansList(list: BasePageBean<FocusFansListBean>) {}

    fun showFocusFansStatus(focusFansStatusBean: FocusFansStatusBean) {}

    fun showQuickSearchResult(fid: Boolean, searchListBean: BasePageBean<LikeVideoBean>) {}

    /**
     * Takes a plain List, the shape UserProfilePresenter.searchAll delivers, while
     * showQuickSearchResult above takes the paged bean.
     */
    fun showSearchVideos(fid: Boolean, quickSearchListBean: List<LikeVideoBean>) {}
    
    /**
     * With the default empty body, an error reaches the screen only if this is overridden.
     */
    fun showErrorMessage(errorCode: Int, errorMsg: String) {}
}
