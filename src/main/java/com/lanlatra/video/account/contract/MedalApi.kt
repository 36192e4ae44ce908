/*
 * Both calls return nothing, so their results can only come back through callbacks.
 */
package com.lanlatra.video.account.contract

/** The medal page's requests; results go to MedalListView. */
interface MedalApi {
    fun updateMedal(type: Int, medalId: Int, collectValue: Int, level: Int)

    fun loadMedals(medalType: Int)
}
