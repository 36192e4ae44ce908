package com.lanlatra.video.modules.user.bean

class MedalListBean {
    var id: Int = 0
    var name: String? = null
    var level: Int = 0
    var collectValue: Int = 0
}
