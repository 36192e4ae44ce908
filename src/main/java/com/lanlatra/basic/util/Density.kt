/*
 * Converts dp to px with the display density; the top-level helpers all go through DensityUtils.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/** dp → px, in one place for every caller. */
object DensityUtils {

    @JvmStatic
    fun dp2pxF(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

    /**
     * Rounds half up for positive values: at density 1.0, 10.4dp gives 10 and 10.5dp gives 11.
     * Negative values truncate after the 0.5 is added, so -1dp gives 0.
     */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int = (dp2pxF(context, dp) + 0.5f).toInt()

    @JvmStatic
    fun dpToPx(view: View, dp: Float): Int = dp2px(view.context, dp)

    @JvmStatic
    fun dpToPxF(view: View, dp: Float): Float = dp2pxF(view.context, dp)

    @JvmStatic
    fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)
}

fun dp2px(context: Context, dp: Float): Int = DensityUtils.dp2px(context, dp)

fun Context.dipToPx(dp: Float): Int = DensityUtils.dp2px(this, dp)

fun View.dpToPx(dp: Float): Int = DensityUtils.dpToPx(this, dp)
