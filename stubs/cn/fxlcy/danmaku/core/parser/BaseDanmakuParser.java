// Stand-in for the maker's danmaku engine: the base of the parsers that turn data into danmaku (BaseDanmakuParser).
package cn.fxlcy.danmaku.core.parser;

import java.util.List;

import cn.fxlcy.danmaku.b.a.s.e_2;
import cn.fxlcy.danmaku.core.model.DanmakuItem;

public abstract class BaseDanmakuParser {

    protected e_2 mConfig;
    protected Displayer mDisplayer;

    public Displayer getDisplayer() {
        return mDisplayer;
    }

    public List<DanmakuItem> load(e_2 config, Displayer displayer) {
        mConfig = config;
        mDisplayer = displayer;
        return parse();
    }

    protected abstract List<DanmakuItem> parse();

    /** The screen the danmaku are drawn on. */
    public static class Displayer {

        private final float density;

        public Displayer(float density) {
            this.density = density;
        }

        /** density */
        public float j() {
            return density;
        }
    }
}
