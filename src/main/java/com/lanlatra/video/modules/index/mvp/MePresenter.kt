/*
 * Requests the Me tab can make: member info, the member page, and a refresh of the stored current
 * user.
 */
package com.lanlatra.video.modules.index.mvp

/** The Me tab's requests; MePresenterImpl implements it. */
interface MePresenter {
    fun loadMemberInfo(userId: String)

    fun loadMemberPage(userId: String)

    /** Fetches the current user and publishes it to GlobalStore. */
    fun refreshUser()
}
