package com.lanlatra.video.modules.user.bean

/** No field of it is read by the screens. */
class UserCommentDetailBean
