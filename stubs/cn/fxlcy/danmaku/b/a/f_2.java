// Stand-in for the maker's danmaku engine: the drawing clock (DanmakuTimer).
package cn.fxlcy.danmaku.b.a;

public class f_2 {
}
