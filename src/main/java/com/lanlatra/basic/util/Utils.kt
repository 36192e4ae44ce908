/*
 * Stateless helpers for a color's alpha, decimal formatting and top padding.
 */
package com.lanlatra.basic.util

import android.graphics.Color
import android.view.View
import java.math.RoundingMode
import java.text.DecimalFormat

object ColorUtils {

    /** The color with its alpha replaced (0..255). */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Int): Int =
        Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
}

object NumberUtils {

    /** At most [digits] decimals, trailing zeros dropped: 1.50 → "1.5", 2.0 → "2". */
    @JvmStatic
    fun formatDecimal(value: Float, digits: Int): String {
        // Two digits give the pattern 0.##, and zero or fewer give 0, which rounds to a whole
        // number.
        val format = DecimalFormat(if (digits > 0) "0." + "#".repeat(digits) else "0")
        format.roundingMode = RoundingMode.HALF_UP
        // Float.toBigDecimal goes through the float's decimal string, so 1.005f with 2 digits
        // rounds HALF_UP to 1.01; the separators follow the default locale.
        return format.format(value.toBigDecimal())
    }
}

object ViewUtils {

    @JvmStatic
    fun setPaddingTop(view: View, top: Int) {
        view.setPadding(view.paddingLeft, top, view.paddingRight, view.paddingBottom)
    }
}
