/*
 * Draws a row of three filled triangles that point right when the arrowFastType attribute is 0 and
 * left otherwise, and loops a colour sweep across them. A ValueAnimator writes the current step
 * into frame and invalidates, and onDraw reads frame to pick which arrows appear and in which of
 * three shades. The animator runs only while both the changed view and this view are visible, and
 * it stops on detach. The triangle path is built on the first draw and reused. onMeasure returns a
 * fixed size from the dp constants and padding, ignoring the parent's specs.
 */
package com.dueeeke.videocontroller.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.dueeeke.videocontroller.R
import com.lanlatra.basic.util.ColorUtils
import com.lanlatra.basic.util.DensityUtils
import kotlin.math.min

class VideoFastForwardBackArrow @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle) {

    /**
     * Inset around each triangle; the 3dp stroke reaches 1.5dp past the path, so this 2dp inset
     * keeps it inside the view.
     */
    private val spacing = DensityUtils.dpToPx(this,2F)

    private val arrowWidth = DensityUtils.dpToPx(this, 12F) - spacing * 2

    private var arrowHeight = DensityUtils.dpToPx(this, 13.09F) - spacing * 2

    /**
     * Current animation step, from 0 to arrowCount; the value arrowCount means that only the last
     * slot is lit.
     */
    private var frame = 0

    private var arrowPath: Path? = null

    private var animator: Animator? = null

    private var arrowCount = 3

    /**
     * onDraw steps each arrow right by arrowWidth + arrowGap + spacing.
     */
    private var arrowGap = spacing + DensityUtils.dpToPx(this, 3f)

    private var baseColor = DensityUtils.getColor(context, R.color.colorWhite)
    private var fastType = 0
    private val colors: Array<Int>
    private val paint: Paint

    private fun stopAnimation() {
        // Resetting frame makes the next start begin from the first step.
        frame = 0
        animator?.cancel()
        animator = null
    }

    private fun startAnimation() {
        // Cancelling first keeps a single animator writing frame.
        animator?.cancel()
        // With three arrows this runs 0..4; the min clamp maps both 3 and 4 to frame 3, so the
        // single-arrow step lasts longer in each 500 ms cycle.
        animator = ValueAnimator.ofInt(0, arrowCount + 1)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    duration = 500
                    repeatCount = ValueAnimator.INFINITE
                    addUpdateListener {
                        frame = min(it.animatedValue as Int, arrowCount)
                        postInvalidate()
                    }
                }.also {
                    it.start()
                }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        canvas.save()
        canvas.translate(paddingLeft.toFloat() + spacing, paddingTop.toFloat() + spacing)
        // For type 0 the path starts at the implicit origin, giving a right-pointing triangle; the
        // other branch mirrors it to point left.
        val path = arrowPath ?: Path().apply {
            if (fastType == 0) {
                lineTo(arrowWidth.toFloat(), arrowHeight / 2f)
                lineTo(0f, arrowHeight.toFloat())
                close()
            } else {
                moveTo(arrowWidth.toFloat(), 0f)
                lineTo(arrowWidth.toFloat(), arrowHeight.toFloat())
                lineTo(0f, arrowHeight / 2f)
                close()
            }
        }.also {
            arrowPath = it
        }
        // Only slot index 2 is drawn here, in colors.last(): the alpha-102 shade for type 0, or
        // the base colour once the array is reversed.
        if (frame == arrowCount) {
            val left = 2 * (arrowWidth + arrowGap + spacing)
            canvas.run {
                save()
                translate(left.toFloat(), 0f)
                paint.color = colors.last()
                canvas.drawPath(path, paint)
                restore()
            }
            canvas.restore()
            return
        }
        for (i in 0 until arrowCount) {
            // Shifts the colour window one arrow per frame. With 3 arrows, frame 0 gives windowIndex =
            // 2,3,4 and draws only arrow 0 in colors[0]. Frame 2 gives windowIndex = 0,1,2 and draws all
            // three, with arrow 2 in colors[0].
            val windowIndex = (arrowCount - frame - 1) + i

            // Frame 1 gives windowIndex 1,2,3, lighting arrows 0 and 1 in colors[1] and colors[0];
            // any index at or past arrowCount marks an unlit arrow.
            val color = if (windowIndex < arrowCount) colors[arrowCount - windowIndex - 1] else Color.TRANSPARENT
            if (color == Color.TRANSPARENT) {
                continue
            }
            val left = i * (arrowWidth + arrowGap + spacing)
            canvas.run {
                save()
                translate(left.toFloat(), 0f)
                paint.color = colors[arrowCount - windowIndex - 1]
                canvas.drawPath(path, paint)
                restore()
            }
        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For three arrows: three widths, two gaps, four insets and horizontal padding; the height
        // is one arrow plus two insets and vertical padding.
        val width = arrowWidth * arrowCount + arrowGap * (arrowCount - 1) + paddingLeft + paddingRight + spacing * (arrowCount + 1)
        setMeasuredDimension(width.toInt(), arrowHeight + paddingTop + paddingBottom + spacing * 2)
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // changedView may be an ancestor, so both it and this view must be VISIBLE before the
        // animation runs.
        if (visibility == View.VISIBLE && this.visibility == View.VISIBLE) {
            startAnimation()
        } else {
            stopAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.VideoFastForwardBackArrow)
        fastType = array.getInt(R.styleable.VideoFastForwardBackArrow_arrowFastType, fastType)
        array.recycle()
        // Holds the base colour and its alpha-201 and alpha-102 variants; the order is reversed
        // for non-zero fastType.
        colors = arrayOf(baseColor, ColorUtils.withAlpha(baseColor, 201), ColorUtils.withAlpha(baseColor, 102)).let {
            if (fastType != 0) it.reversedArray() else it
        }

        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // FILL_AND_STROKE with round joins and caps rounds off the triangle corners.
            strokeWidth = DensityUtils.dpToPxF(this@VideoFastForwardBackArrow,3F)
            style = Paint.Style.FILL_AND_STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
    }

}
