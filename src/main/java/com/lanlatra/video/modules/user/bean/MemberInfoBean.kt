package com.lanlatra.video.modules.user.bean

/** The same answer the Me tab reads: one bean serves both. */
typealias MemberInfoBean = com.lanlatra.video.modules.index.bean2.MemberInfoBean
