/*
 * Provides static helpers for the player: a dp-to-px conversion by the display's density, and a
 * walk from a context to its Activity.
 */
package com.dueeeke.videoplayer.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.TypedValue;

public final class PlayerUtils {

    private PlayerUtils() {
    }

    public static int dp2px(Context context, float dpValue) {
        // The result is truncated to int: 1.5 dp at density 3 gives 4.5, which is returned as 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue,
                context.getResources().getDisplayMetrics());
    }

    /**
     * The Activity behind a context, or null.
     */
    public static Activity scanForActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity turns up. An application context ends
        // the walk without one, so null is returned.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
