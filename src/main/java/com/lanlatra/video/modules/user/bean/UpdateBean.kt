package com.lanlatra.video.modules.user.bean

/** The `checkupdate` answer: the same bean the home screen reads. */
typealias UpdateBean = com.lanlatra.video.modules.index.bean.UpdateBean
