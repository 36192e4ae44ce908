// Stand-in for the maker's danmaku engine: the clock source the danmaku follow (AbsDanmakuSync).
package cn.fxlcy.danmaku.b.a;

public abstract class a_2 {

    public static final int SYNC_STATE_HALT = 1;
    public static final int SYNC_STATE_PLAYING = 2;

    /** The time the danmaku are drawn at, ms. */
    public abstract long getUptimeMillis();

    public abstract int getSyncState();
}
