package com.lanlatra.video.feature.account.api

import com.lanlatra.video.modules.index.u.ActivityApi

/** The update check is the index's `checkupdate` endpoint: one interface serves both. */
typealias UpdateApi = ActivityApi
