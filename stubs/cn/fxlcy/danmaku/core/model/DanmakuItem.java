// Stand-in for the maker's danmaku engine: one danmaku (BaseDanmaku), its fields under the names the code uses.
package cn.fxlcy.danmaku.core.model;

public class DanmakuItem {

    /** text */
    public String c_3;
    /** tag */
    public Object e;
    /** text colour */
    public int f;
    /** text shadow colour */
    public int i;
    /** text size, px */
    public float k;
    /** border colour, 0 for none */
    public int l;
    /** paddings left, right, top, bottom */
    public int m, n, o, p;
    /** padding mode: 0 draws the paddings inside the bounds, else outside */
    public int q;

    public final int type;
    private long time;
    private boolean selected;
    private float left, top, right, bottom;
    /** on screen now */
    public boolean visible;

    public DanmakuItem(int type) {
        this.type = type;
    }

    /** The player time the danmaku enters at, ms. */
    public void D(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public Object getTag() {
        return e;
    }

    public int getPaddingMode() {
        return q;
    }

    public int getPaddingTop() {
        return o;
    }

    public int getPaddingBottom() {
        return p;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return right;
    }

    public float getBottom() {
        return bottom;
    }

    public void select() {
        selected = true;
    }

    public void unselect() {
        selected = false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setBounds(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
