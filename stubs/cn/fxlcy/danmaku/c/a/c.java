// Stand-in for the maker's danmaku engine: the danmaku view (DanmakuView); holds the items, times them by the sync clock and draws the ones on screen.
package cn.fxlcy.danmaku.c.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.fxlcy.danmaku.a.c.d;
import cn.fxlcy.danmaku.b.a.s.e_2;
import cn.fxlcy.danmaku.core.model.DanmakuItem;
import cn.fxlcy.danmaku.core.parser.BaseDanmakuParser;

public class c extends View {

    /** Time a danmaku stays on screen at scroll factor 1, ms. */
    private static final long DURATION = 3800;

    private final List<DanmakuItem> mItems = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private d mCallback;
    private e_2 mContext;
    private b mTouchHelper;
    private boolean mPrepared;
    private boolean mStarted;
    private boolean mPaused;
    private boolean mShown = true;
    private long mClockBase;
    private long mClockStart;

    public c(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The touch helper; made on the first touch. */
    public b createDanmakuTouchHelper() {
        return null;
    }

    public void setCallback(d callback) {
        mCallback = callback;
    }

    public void prepare(BaseDanmakuParser parser, e_2 context) {
        mContext = context;
        mItems.clear();
        BaseDanmakuParser.Displayer displayer = new BaseDanmakuParser.Displayer(getResources().getDisplayMetrics().density);
        for (DanmakuItem item : parser.load(context, displayer)) {
            insert(item);
        }
        mPrepared = true;
        if (mCallback != null) mCallback.prepared();
    }

    /**
     * This stub ignores the flag and never draws a frame-rate readout, unlike DanmakuFlameMaster's
     * DanmakuView, whose showFPS(true) draws the frame rate on the view.
     */
    public void showFPS(boolean show) {
    }

    /**
     * The flag is ignored here and every frame is drawn straight to the canvas, unlike
     * DanmakuFlameMaster's DanmakuView, which uses it to switch its drawing cache on or off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    public void start() {
        start(0);
    }

    public void start(long position) {
        if (!mPrepared) return;
        mStarted = true;
        mPaused = false;
        mClockBase = position;
        mClockStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (!mPaused) mClockBase = currentTime();
        mPaused = true;
    }

    public void resume() {
        if (mPaused) mClockStart = SystemClock.uptimeMillis();
        mPaused = false;
        invalidate();
    }

    public void stop() {
        mStarted = false;
        mPrepared = false;
        mItems.clear();
        invalidate();
    }

    public void show() {
        mShown = true;
        invalidate();
    }

    public void hide() {
        mShown = false;
        invalidate();
    }

    public void addDanmaku(DanmakuItem item) {
        insert(item);
        invalidate();
    }

    private void insert(DanmakuItem item) {
        int i = mItems.size();
        while (i > 0 && mItems.get(i - 1).getTime() > item.getTime()) i--;
        mItems.add(i, item);
    }

    /** The time danmaku are drawn at: the sync clock, else this view's own. */
    private long currentTime() {
        if (mContext != null && mContext.sync != null) return mContext.sync.getUptimeMillis();
        return mPaused ? mClockBase : mClockBase + SystemClock.uptimeMillis() - mClockStart;
    }

    /** Places the items on screen at the current time, one line each. */
    public void layoutDanmakus() {
        long now = currentTime();
        float scale = mContext == null ? 1f : mContext.scaleTextSize;
        float factor = mContext == null ? 1f : mContext.scrollSpeedFactor;
        int margin = mContext == null ? 0 : mContext.margin;
        int line = 0;
        for (DanmakuItem item : mItems) {
            long duration = item.type == 1 ? (long) (DURATION * factor) : DURATION;
            item.visible = mStarted && mShown && now >= item.getTime() && now < item.getTime() + duration;
            if (!item.visible) continue;
            mPaint.setTextSize(item.k * scale);
            float width = mPaint.measureText(item.c_3 == null ? "" : item.c_3) + item.m + item.n;
            float height = mPaint.getFontSpacing() + item.o + item.p;
            int lines = Math.max(1, (int) ((getHeight() - getPaddingTop()) / (height + margin)));
            float top = getPaddingTop() + (line++ % lines) * (height + margin);
            float left = item.type == 1
                    ? getWidth() - (now - item.getTime()) / (float) duration * (getWidth() + width)
                    : (getWidth() - width) / 2;
            item.setBounds(left, top, left + width, top + height);
        }
    }

    /** The danmaku on screen at this point, or null. */
    public DanmakuItem findDanmaku(float x, float y) {
        layoutDanmakus();
        for (DanmakuItem item : mItems) {
            if (item.visible && x >= item.getLeft() && x < item.getRight() && y >= item.getTop() && y < item.getBottom()) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mStarted || !mShown) return;
        layoutDanmakus();
        float scale = mContext == null ? 1f : mContext.scaleTextSize;
        for (DanmakuItem item : mItems) {
            if (!item.visible) continue;
            if (item.l != 0 || item.isSelected()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(item.l != 0 ? item.l : item.f);
                canvas.drawRect(item.getLeft(), item.getTop(), item.getRight(), item.getBottom(), mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setTextSize(item.k * scale);
            mPaint.setColor(item.f);
            mPaint.setShadowLayer(1f, 1f, 1f, item.i);
            canvas.drawText(item.c_3 == null ? "" : item.c_3, item.getLeft() + item.m,
                    item.getTop() + item.o - mPaint.ascent(), mPaint);
            mPaint.clearShadowLayer();
        }
        if (!mPaused) postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchHelper == null) mTouchHelper = createDanmakuTouchHelper();
        if (mTouchHelper != null && mTouchHelper.onTouchEvent(event)) return true;
        return super.onTouchEvent(event);
    }
}
