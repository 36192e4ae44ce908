/*
 * Callbacks through which MePresenterImpl hands the Me tab a member's page and info, each only
 * when the response carried data.
 */
package com.lanlatra.video.modules.index.mvp

import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.video.modules.index.bean2.MemberInfoBean
import com.lanlatra.video.modules.index.bean2.MemberPageBean

/** The Me tab's side of MePresenter. */
interface MemberView : HostProvider {
    fun showMemberPage(memberPageBean: MemberPageBean)

    fun showMemberInfo(memberInfoBean: MemberInfoBean)
}
