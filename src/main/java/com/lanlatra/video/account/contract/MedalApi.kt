package com.lanlatra.video.account.contract

/** What a medal screen asks of its presenter. */
interface MedalApi {
    fun updateMedal(type: Int, medalId: Int, collectValue: Int, level: Int)

    fun loadMedals(medalType: Int)
}
