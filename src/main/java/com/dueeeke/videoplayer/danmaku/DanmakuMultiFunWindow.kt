/*
 * Shows a pop-up menu of like, plus, bomb and report buttons next to one selected danmaku, and
 * forwards each tap to DanmakuControllerView with the view id and the danmaku. show() selects the
 * danmaku, reads button state from its DanmakuBean tag, attaches or relayouts the window, and
 * schedules a hide after ten seconds. hide() unselects the danmaku and detaches the window.
 * onLayout puts the menu below the danmaku, or above it when it would pass the bottom, and aims
 * its pointer at the danmaku. startBomb() plays a frame animation over the bomb button and blocks
 * show() and hide() until it ends.
 */
package com.dueeeke.videoplayer.danmaku

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import cn.fxlcy.danmaku.core.model.DanmakuItem

import com.dueeeke.videoplayer.R
import com.lanlatra.basic.bean.User
import com.lanlatra.basic.util.dipToPx
import com.lanlatra.basic.util.dpToPx
import com.lanlatra.basic.util.getClipOffsetRect
import com.lanlatra.basic.util.removeFromParent
import com.lanlatra.basic.widget.ShadowContainer
import com.lanlatra.bean2.DanmakuBean

@SuppressLint("ViewConstructor")
class DanmakuMultiFunWindow @JvmOverloads constructor(
    val danmakuControllerView: DanmakuControllerView,
    attrs: AttributeSet? = null
) : FrameLayout(danmakuControllerView.context, attrs), View.OnClickListener {

    private val mIvLike: ImageView
    private val mIvPlus: ImageView
    private val mIvBomb: ImageView
    private val mIvReport: ImageView

    /**
     * Added after the inflated layout, so child index 0 stays the menu container that onLayout
     * casts to ShadowContainer; it is visible only during startBomb.
     */
    private val mIvAnimBomb: ImageView

    /**
     * Null while the window is hidden; onClick and onLayout then do nothing.
     */
    private var mDanmaku: DanmakuItem? = null

    /**
     * While true, show() returns early and hide() returns true without detaching.
     */
    private var mAnim = false

    init {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_danmaku_multi_fun_window, this, true)

        mIvLike = findViewById(R.id.iv_like)
        mIvPlus = findViewById(R.id.iv_plus)
        mIvBomb = findViewById(R.id.iv_bomb)
        mIvReport = findViewById(R.id.iv_report)

        mIvAnimBomb = ImageView(context)

        mIvLike.setOnClickListener(this)
        mIvPlus.setOnClickListener(this)
        mIvBomb.setOnClickListener(this)
        mIvReport.setOnClickListener(this)

        mIvAnimBomb.setImageResource(R.drawable.anim_danmaku_bomb)
        mIvAnimBomb.visibility = View.INVISIBLE
        addView(mIvAnimBomb, LayoutParams(context.dipToPx(70F), LayoutParams.WRAP_CONTENT))
    }

    private var mHideRunnable: HideRunnable? = null

    /**
     * Disabling the runnable first means an instance that still reaches run() does nothing.
     */
    private fun disHideRunnable() {
        mHideRunnable?.apply {
            enabled = false
            removeCallbacks(this)
            mHideRunnable = null
        }
    }

    fun delayHide(delayMillis: Long) {
        disHideRunnable()
        mHideRunnable = HideRunnable().apply {
            postDelayed(this, delayMillis)
        }
    }

    fun hide(): Boolean {
        if (mAnim) {
            return true
        }
        mDanmaku?.unselect()
        mDanmaku = null
        return removeFromParent()
    }

    override fun onClick(v: View) {
        val danmaku = mDanmaku ?: return
        danmakuControllerView.onDanmakuMultiFunClickListener(this, v.id, danmaku)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val danmaku = mDanmaku ?: return

        val container = getChildAt(0) as ShadowContainer

        val gap = dpToPx(4F)

        // Danmaku top, raised by paddingTop when paddingMode is non-zero, minus the 4 dp gap; used
        // when the menu goes above the danmaku.
        val ltUpY = ((if (danmaku.paddingMode != 0) {
            danmaku.getTop() - danmaku.paddingTop
        } else {
            danmaku.getTop()
        }) - gap).toFloat()

        val ltDownY = ((if (danmaku.paddingMode != 0) {
            danmaku.getBottom() + danmaku.paddingBottom
        } else {
            danmaku.getBottom()
        }) + gap).toFloat()


        // Center the menu horizontally on the danmaku, clamped to this view's width
        var itemX = (left + danmaku.getLeft() +
                (danmaku.getRight() - danmaku.getLeft()) / 2 - container.measuredWidth / 2).toFloat()

        // Shift needed to fit the menu: negative when clamped at the left edge, positive at the
        // right; it moves the pointer back toward the danmaku.
        var overflowX = 0f

        if (itemX < 0f) {
            overflowX = itemX

            itemX = 0f
        }

        var itemXEnd = itemX + container.measuredWidth

        if (itemXEnd > measuredWidth) {
            overflowX = itemXEnd - measuredWidth

            itemX = (measuredWidth - container.measuredWidth).toFloat()
            itemXEnd = measuredWidth.toFloat()
        }

        var itemY = top + ltDownY

        var itemYDown = itemY + container.measuredHeight

        // Not enough room below the danmaku: place the menu above it
        if (itemYDown > measuredHeight) {
            itemY = ltUpY - container.measuredHeight

            itemYDown = itemY + container.measuredHeight

            container.setCornerDirection(ShadowContainer.CORNER_BOTTOM)
        } else {
            container.setCornerDirection(ShadowContainer.CORNER_TOP)
        }

        // The pointer offset follows overflowX and is clamped to [height/2, width - height/2 -
        // corner width]. Example with left 0, width 200, height 40, corner width 20 and danmaku
        // centre 10: itemX is -90, overflowX is -90, the raw offset is 100 - 10 - 90 = 0, and it
        // is raised to 20.
        val min = container.measuredHeight / 2F
        val max = container.measuredWidth - min - container.cornerSize.x
        container.cornerOff = ((container.measuredWidth / 2f - container.cornerSize.x / 2f + overflowX).toInt().toFloat())
            .coerceAtLeast(min)
            .coerceAtMost(max)
        container.layout(itemX.toInt(), itemY.toInt(), itemXEnd.toInt(), itemYDown.toInt())

        val rect = mIvBomb.getClipOffsetRect(this)
        val animBombLeft = rect.left + (rect.width() - mIvAnimBomb.measuredWidth) / 2
        val animBombTop = rect.top + (rect.height() - mIvAnimBomb.measuredHeight) / 2

        mIvAnimBomb.layout(
            animBombLeft,
            animBombTop,
            animBombLeft + mIvAnimBomb.measuredWidth,
            animBombTop + mIvAnimBomb.measuredHeight
        )
    }

    /**
     * Any pending hide is cancelled even when the same danmaku is passed again and the method
     * returns early.
     */
    fun show(parent: ViewGroup, danmaku: DanmakuItem) {
        if (mAnim) {
            return
        }

        disHideRunnable()

        if (mDanmaku == danmaku) {
            return
        }

        mDanmaku = danmaku
        danmaku.select()
        update()

        // Moves the window to the new parent and fills it; when the window is already attached
        // there, a relayout repositions the menu for the new danmaku.
        if (this.parent != parent) {
            (this.parent as? ViewGroup)?.removeView(this)
            parent.addView(
                this,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            )
        } else {
            requestLayout()
        }

        delayHide(10 * 1000)
    }

    /**
     * Calling stop() then start() replays from the first frame. The delay is the sum of the frame
     * durations, e.g. 8 frames of 60 ms give 480 ms. mAnim is cleared before hide() so that hide()
     * actually detaches, and then complete runs.
     */
    fun startBomb(complete: () -> Unit) {
        mIvAnimBomb.visibility = View.VISIBLE
        mIvBomb.visibility = View.INVISIBLE
        val drawable = mIvAnimBomb.drawable as AnimationDrawable

        drawable.stop()
        drawable.start()
        mAnim = true
        postDelayed({
            mAnim = false
            mIvAnimBomb.visibility = View.INVISIBLE
            mIvBomb.visibility = View.VISIBLE
            hide()
            complete.invoke()
        }, (0 until drawable.numberOfFrames).sumOf { drawable.getDuration(it) }.toLong())
    }

    fun update() {
        val danmaku = mDanmaku ?: return

        // Any tag that is not a DanmakuBean throws ClassCastException here.
        val danmakuBean = (danmaku.tag as DanmakuBean)

        mIvLike.isSelected = danmakuBean.getLikeStatus() == 1

        // The current user cannot report their own danmaku
        val isCur = danmakuBean.getUserId() == User.getCurrentUser()?.getId()
        // isCur is false when there is no current user, unless getUserId() also returns null, so
        // the button then stays visible.
        mIvReport.visibility = if (isCur) View.GONE else View.VISIBLE
    }

    private inner class HideRunnable : Runnable {

        var enabled = true

        override fun run() {
            if (!enabled) {
                return
            }

            hide()
        }
    }
}
