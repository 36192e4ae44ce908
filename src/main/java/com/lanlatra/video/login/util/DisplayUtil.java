/*
 * Reads the default display's pixel size and converts dp values to pixels using the context's
 * density.
 */
package com.lanlatra.video.login.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtil {

    /**
     * 获取当前手机屏幕的高度PX
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Without a WindowManager the metrics keep their zero defaults, so the method returns 0.
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.heightPixels;
    }

    /**
     * 获取当前手机屏幕的宽度PX
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        if (wm != null) {
            // Same fallback as getScreenHeight: 0 when no WindowManager is available.
            wm.getDefaultDisplay().getMetrics(outMetrics);
        }
        return outMetrics.widthPixels;
    }

    // 按屏幕密度换算，失败时原样返回
    public static int dp2px(Context context, final float dpValue) {
        // px is overwritten on success; the catch path returns before px is read.
        int px = 0;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            // Multiplies by density, rounding half up: 360dp at density 3.0 gives 1080 pixels.
            px = (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            return (int) dpValue;
        }
        return px;
    }
}
