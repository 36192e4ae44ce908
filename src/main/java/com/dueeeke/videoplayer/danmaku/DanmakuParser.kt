/*
 * Builds the danmaku list when the base parser asks for it. Each bean from the data supplier goes
 * through the factory together with mConfig, and D is then called on the result with the bean's
 * time.
 */
package com.dueeeke.videoplayer.danmaku

import cn.fxlcy.danmaku.b.a.s.e_2
import cn.fxlcy.danmaku.core.model.DanmakuItem
import cn.fxlcy.danmaku.core.parser.BaseDanmakuParser
import com.lanlatra.bean2.DanmakuBean

/**
 * Turns the beans into danmaku through the factory, each at its time in the video.
 */
class DanmakuParser(
    private val data: () -> List<DanmakuBean>?,
    private val factory: (DanmakuBean, e_2) -> DanmakuItem
) : BaseDanmakuParser() {

    override fun parse(): List<DanmakuItem> {
        // The supplier is read at parse time, not at construction, and a null list from it yields
        // an empty list.
        return data()?.map { bean -> factory(bean, mConfig).apply { D(bean.time) } } ?: emptyList()
    }
}
