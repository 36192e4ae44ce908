/*
 * A plain parsed holder; unset Ints stay 0 and the name stays null.
 */
package com.lanlatra.video.modules.user.bean

/**
 * One of the user's medals.
 */
class MedalListBean {
    var id: Int = 0
    var name: String? = null
    var level: Int = 0
    var collectValue: Int = 0
}
