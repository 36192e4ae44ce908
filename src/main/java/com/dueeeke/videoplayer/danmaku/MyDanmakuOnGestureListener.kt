/*
 * Handles a click on a danmaku. When the video controller is locked, the event goes to the
 * controller's single-tap handling, so the controls can still be shown or hidden; otherwise the
 * danmaku's menu opens in the controller view.
 */
package com.dueeeke.videoplayer.danmaku

import android.view.MotionEvent
import cn.fxlcy.danmaku.c.a.b
import cn.fxlcy.danmaku.core.model.DanmakuItem
import com.dueeeke.videoplayer.controller.GestureVideoController

/**
 * A tap on a danmaku opens its menu; while the controls are locked the tap goes to the video
 * controller instead.
 */
class MyDanmakuOnGestureListener(
    private val danmakuControllerView: DanmakuControllerView,
    private val videoController: GestureVideoController
) : b.DanmakuOnGestureListener {

    override fun onDanmakuClick(danmaku: DanmakuItem, event: MotionEvent): Boolean {
        if (videoController.isLocked) {
            // Returns the controller's own answer, which GestureVideoController's version always
            // makes true.
            return videoController.onSingleTapConfirmed(event)
        }
        danmakuControllerView.showDanmakuMultiFunWindow(danmaku)
        return true
    }
}
