// Stand-in for the maker's danmaku engine (a DanmakuFlameMaster fork, not on Maven Central): the draw callback (DrawHandler.Callback).
package cn.fxlcy.danmaku.a.c;

import cn.fxlcy.danmaku.b.a.f_2;
import cn.fxlcy.danmaku.core.model.DanmakuItem;

public interface d {

    void prepared();

    void updateTimer(f_2 timer);

    void danmakuShown(DanmakuItem danmaku);

    void drawingFinished();
}
