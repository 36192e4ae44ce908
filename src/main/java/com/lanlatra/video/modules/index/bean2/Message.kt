package com.lanlatra.video.modules.index.bean2

/** The same notificationindex answer the message screens read: one bean serves both. */
typealias Message = com.lanlatra.video.modules.user.bean.Message
