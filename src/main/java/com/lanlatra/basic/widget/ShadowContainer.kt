/*
 * Draws a filled rounded bubble with a drop shadow behind its children, with an optional
 * triangular corner on its top or bottom edge. The padding added at construction keeps the
 * children inside the bubble, and onDraw rebuilds the shape from the size, cornerOff and direction
 * on every draw.
 */
package com.lanlatra.basic.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lanlatra.basic.util.dipToPx

/**
 * A rounded bubble with a shadow and a small triangular corner on its top (direction 2) or
 * bottom (direction 3) edge, [cornerOff] from its left. The corner's band is kept as padding.
 */
class ShadowContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        const val CORNER_TOP = 2
        const val CORNER_BOTTOM = 3
    }

    /** The corner's width (x) and height (y). */
    val cornerSize = Point(context.dipToPx(12f), context.dipToPx(6f))

    /**
     * Offset of the corner's left end from the bubble's left side, and the setter redraws at once.
     */
    var cornerOff = 0f
        set(value) {
            field = value
            invalidate()
        }

    private var cornerDirection = CORNER_TOP
    private val radius = context.dipToPx(6f).toFloat()
    private val shadow = context.dipToPx(2f).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.argb(230, 40, 40, 40)
        setShadowLayer(shadow, 0f, shadow / 2, Color.argb(80, 0, 0, 0))
    }
    private val path = Path()
    private val rect = RectF()

    init {
        // A ViewGroup skips onDraw by default, so without this the bubble would never be drawn.
        setWillNotDraw(false)
        // Both top and bottom get the band whatever the direction, so switching direction needs no
        // relayout; for example, shadow 6 px and cornerSize.y 18 px give a band of 24.
        val band = cornerSize.y + shadow.toInt()
        setPadding(paddingLeft + shadow.toInt(), paddingTop + band, paddingRight + shadow.toInt(), paddingBottom + band)
    }

    fun setCornerDirection(direction: Int) {
        if (cornerDirection != direction) {
            cornerDirection = direction
            invalidate()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val cy = cornerSize.y.toFloat()
        // The rect is inset by the shadow on every side and also by the corner height above and
        // below, which leaves room for the triangle on either edge.
        rect.set(shadow, shadow + cy, width - shadow, height - shadow - cy)
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        val left = rect.left + cornerOff
        val edge = if (cornerDirection == CORNER_BOTTOM) rect.bottom else rect.top
        val tip = if (cornerDirection == CORNER_BOTTOM) edge + cy else edge - cy
        // Any other direction draws only the rounded rect.
        if (cornerDirection == CORNER_TOP || cornerDirection == CORNER_BOTTOM) {
            path.moveTo(left, edge)
            path.lineTo(left + cornerSize.x / 2f, tip)
            path.lineTo(left + cornerSize.x, edge)
            path.close()
        }
        canvas.drawPath(path, paint)
        // dispatchDraw draws the children after this, so the bubble stays behind them.
        super.onDraw(canvas)
    }
}
