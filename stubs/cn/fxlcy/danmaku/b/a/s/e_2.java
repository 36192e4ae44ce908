// Stand-in for the maker's danmaku engine: the danmaku settings and item factory (DanmakuContext).
package cn.fxlcy.danmaku.b.a.s;

import android.content.Context;

import java.util.Map;

import cn.fxlcy.danmaku.b.a.a_2;
import cn.fxlcy.danmaku.core.model.DanmakuItem;

public class e_2 {

    /** Creates the items. */
    public final Factory n = new Factory();
    /** Redraw method: 0 or 1 (for fast displays). */
    public int q;

    public Map<Integer, Boolean> preventOverlapping;
    public int margin;
    public a_2 sync;
    public float scaleTextSize = 1f;
    public float scrollSpeedFactor = 1f;

    public static e_2 b(Context context) {
        return new e_2();
    }

    public e_2 k(Map<Integer, Boolean> preventOverlapping) {
        this.preventOverlapping = preventOverlapping;
        return this;
    }

    public e_2 m(int margin) {
        this.margin = margin;
        return this;
    }

    public e_2 n(a_2 sync) {
        this.sync = sync;
        return this;
    }

    /** Duplicate merging: not done here. */
    public e_2 o(boolean enabled) {
        return this;
    }

    /** Maximum lines per type: not limited here. */
    public e_2 q(Map<Integer, Integer> maximumLines) {
        return this;
    }

    public e_2 r(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public e_2 s(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public static class Factory {

        /** type 1 scrolls right to left, 5 stays at the top. */
        public DanmakuItem d(int type, e_2 context) {
            return new DanmakuItem(type);
        }
    }
}
