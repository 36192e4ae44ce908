// Stand-in for the maker's danmaku engine: the danmaku view's touch helper (DanmakuTouchHelper); a tap on a danmaku goes to the listener, other touches pass through.
package cn.fxlcy.danmaku.c.a;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import cn.fxlcy.danmaku.core.model.DanmakuItem;

public class b {

    public interface DanmakuOnGestureListener {

        /** A tap on a danmaku. */
        boolean onDanmakuClick(DanmakuItem danmaku, MotionEvent event);
    }

    private final c mView;
    private final DanmakuOnGestureListener mListener;
    private final int mTouchSlop;
    private DanmakuItem mDownItem;
    private float mDownX, mDownY;

    private b(c view, DanmakuOnGestureListener listener) {
        mView = view;
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    public static b b(c view, DanmakuOnGestureListener listener) {
        return new b(view, listener);
    }

    /** True while the gesture began on a danmaku. */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownItem = mView.findDanmaku(mDownX, mDownY);
                return mDownItem != null;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) mDownItem = null;
                return true;
            case MotionEvent.ACTION_UP:
                DanmakuItem item = mDownItem;
                mDownItem = null;
                return item == null || mListener.onDanmakuClick(item, event);
            default:
                mDownItem = null;
                return true;
        }
    }
}
