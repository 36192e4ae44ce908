// Stand-in for the maker's danmaku engine: the clock source the danmaku follow (AbsDanmakuSync).
package cn.fxlcy.danmaku.b.a;

public abstract class a_2 {

    /** The time the danmaku are drawn at, ms. */
    public abstract long getUptimeMillis();

    /** 1 halted, 2 playing. */
    public abstract int getSyncState();
}
