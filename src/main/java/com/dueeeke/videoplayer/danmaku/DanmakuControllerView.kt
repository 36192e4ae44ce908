/*
 * A video controller component that shows a danmaku layer over the player and keeps it in step
 * with playback. attach must run first, because the control wrapper is used by the timeline sync,
 * start and addDanmaku. initDanmakuContext(list) must run next: it creates the parser that
 * createDefaultDanmaku reads, and it applies the user settings. After that, onPlayStateChanged
 * maps each player state to start, resume, pause, show or hide. Later changes to the settings
 * arrive through a listener that is registered once and holds the view only weakly.
 */
package com.dueeeke.videoplayer.danmaku

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import cn.fxlcy.danmaku.b.a.a_2
import cn.fxlcy.danmaku.core.model.DanmakuItem
import cn.fxlcy.danmaku.b.a.f_2
import cn.fxlcy.danmaku.b.a.s.e_2
import cn.fxlcy.danmaku.c.a.b
import cn.fxlcy.danmaku.c.a.c
import com.dueeeke.videoplayer.controller.ControlWrapper
import com.dueeeke.videoplayer.controller.GestureVideoController
import com.dueeeke.videoplayer.controller.IControlComponent
import com.dueeeke.videoplayer.player.VideoView
import com.lanlatra.basic.util.ViewUtils
import com.lanlatra.basic.util.DensityUtils
import com.lanlatra.bean2.DanmakuBean
import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
class DanmakuControllerView(private val gestureVideoController: GestureVideoController,
        val onDanmakuMultiFunClickListener: (DanmakuMultiFunWindow, Int, DanmakuItem) -> Unit
) : c(gestureVideoController.context, null), IControlComponent, cn.fxlcy.danmaku.a.c.d {


    companion object {

        val TAG = "DanmakuControllerView"

        /**
         * Maps the speed setting index to the factor passed to s(): 0 gives 2.4 and 4 gives 0.4; 2
         * and any unlisted value give 1.2.
         */
        private fun danmakuSpeed(speed: Int): Float {
            return when (speed) {
                0 -> 2.4f
                1 -> 1.8000001f
                3 -> 0.6f
                4 -> 0.4f
                else -> 1.2f
            }
        }

    }

    /**
     * Applied as top padding in init and added back in onMeasure, so a reduced display area keeps
     * its full fraction of the height for content.
     */
    private val mMarginTop = DensityUtils.dpToPx(this, 5f)

    private val mDanmakuContext = e_2.b(context)

    private lateinit var mControlWrapper: ControlWrapper

    /**
     * The parser's supplier lambda reads this lazily; stop clears it.
     */
    private var mDanmakuData: List<DanmakuBean>? = null

    private lateinit var mParser: DanmakuParser

    /**
     * Chooses between start and resume on play; start sets it and stop clears it.
     */
    private var mStarted = false

    /**
     * User on/off switch; show does nothing while it is false.
     */
    private var mSwitch = true

    private val mDanmakuMultiFunWindow = DanmakuMultiFunWindow(this)

    // Keeps the danmaku timeline in step with the player position
    private val mDanmakuSync = object : a_2() {
        // Reports 2 while playing and 1 otherwise, and uses the player position as the clock, so
        // the layer follows seeks and pauses.
        override fun getSyncState(): Int {
            return if (mControlWrapper.isPlaying) 2 else 1
        }

        override fun getUptimeMillis(): Long {
            return mControlWrapper.currentPosition
        }
    }

    /**
     * Starts true and guards hide and show, so the superclass is called only when the state
     * changes.
     */
    private var mShowing = true

    /**
     * Stops a repeated attach from registering a second settings listener.
     */
    private var mRegisteredListener: Boolean = false

    init {
        ViewUtils.setPaddingTop(this, mMarginTop)
    }

    /**
     * Density comes from the displayer when one exists, else from the system. Padding is 7 or 4
     * times the density, less 0.6, truncated; at density 3 that gives 20 and 11, with text size
     * 48. Bean type 1 is kept and every other type becomes 5.
     */
    private fun createDefaultDanmaku(danmakuBean: DanmakuBean, config: e_2, withBorder: Boolean = false): DanmakuItem {
        val density = mParser.displayer?.j() ?: context.resources.displayMetrics.density
        val type = if (danmakuBean.type == 1) 1 else 5
        val danmaku = config.n.d(type, config)
        val paddingLeft = (7 * density - 0.6).toInt()
        val paddingTop = (4 * density - 0.6).toInt()
        danmaku.m = paddingLeft
        danmaku.n = paddingLeft
        danmaku.o = paddingTop
        danmaku.p = paddingTop
        danmaku.q = 0
        // A one-character text such as "A" becomes " A "; null content fails the length check and
        // is passed through as null.
        danmaku.c_3 = if (danmakuBean.content?.length == 1) " " + danmakuBean.content + " " else danmakuBean.content
        danmaku.i = Color.BLACK
        danmaku.f = danmakuBean.color
        danmaku.e = danmakuBean
        danmaku.k = 16 * density
        if (withBorder) {
            // Only the border variant, which addDanmaku uses, takes the bean colour for this extra
            // field.
            danmaku.l = danmakuBean.color
        }
        return danmaku
    }

    /**
     * Null at first, so the first call to setPreventOverlapping always applies.
     */
    private var mPreventOverlapping: Boolean? = null

    private fun setPreventOverlapping(prevent: Boolean) {
        if (mPreventOverlapping == prevent) {
            return
        }
        if (prevent) {
            // Keys 1 and 5 are the two types that createDefaultDanmaku produces.
            mDanmakuContext.k(HashMap<Int, Boolean>().apply {
                put(1, true)
                put(5, true)
            })
        } else {
            mDanmakuContext.k(null)
        }
        mPreventOverlapping = prevent
    }

    fun addDanmaku(danmakuBean: DanmakuBean) {
        val danmaku = createDefaultDanmaku(danmakuBean, mDanmakuContext, true)
        // Scheduled 500 ms past the current position; at 12000 ms the value passed is 12500.
        danmaku.D(mControlWrapper.currentPosition + 500)
        addDanmaku(danmaku)
    }

    override fun attach(controlWrapper: ControlWrapper) {
        mControlWrapper = controlWrapper
        if (!mRegisteredListener) {
            mRegisteredListener = true
            // The view is passed along with a listener that holds it only weakly.
            DanmakSetting.registerListener(this, OnValueChangedListener(this))
        }
    }

    override fun createDanmakuTouchHelper(): b {
        // The gesture listener gets both this view and the controller.
        return b.b(this,
                MyDanmakuOnGestureListener(this, gestureVideoController))
    }

    override fun danmakuShown(danmaku: DanmakuItem) {

    }

    override fun drawingFinished() {

    }

    fun getDmContext(): e_2 {
        return mDanmakuContext
    }

    override fun hide() {
        if (!mShowing) {
            return
        }
        mShowing = false
        super.hide()
    }

    fun hideDanmakuMultiFunWindow(): Boolean {
        return mDanmakuMultiFunWindow.hide()
    }

    fun initDanmakuContext(danmakuBean: List<DanmakuBean>) {
        mDanmakuData = danmakuBean
        // The list is stored before setup so the parser's supplier sees it.
        initDanmakuContext()
    }

    override fun isLookVisibility(): Boolean {
        return super.isLookVisibility()
    }

    override fun onLockStateChanged(isLocked: Boolean) {
        
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Settings 0, 1 and 2 keep a quarter, half or three quarters of the height; 3, 4 and
        // others use the full height. With 1000 px, setting 1 and a 15 px margin, the view
        // measures 515 px in the same mode.
        val displayArea = when (DanmakSetting.displayArea) {
            0 -> 0.25F
            1 -> 0.5F
            2 -> 0.75F
            else -> 1F
        }
        if (displayArea == 1F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            val mode = MeasureSpec.getMode(heightMeasureSpec)
            val size = MeasureSpec.getSize(heightMeasureSpec)
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((size * displayArea).toInt() + mMarginTop, mode))
        }
    }

    override fun onPlayStateChanged(playState: Int) {
        when (playState) {
            VideoView.STATE_PLAYING -> {
                if (mStarted) {
                    resume()
                } else {
                    start()
                }
                show()
            }
            VideoView.STATE_PAUSED -> {
                if (mStarted) {
                    pause()
                }
                show()
            }
            // Once started it follows the player's actual playing flag; if it has not started, it
            // stays paused until a PLAYING state starts it.
            VideoView.STATE_BUFFERED -> {
                if (mStarted) {
                    if (mControlWrapper.isPlaying) {
                        resume()
                    } else {
                        pause()
                    }
                } else {
                    pause()
                }
                show()
            }
            VideoView.STATE_BUFFERING -> {
                if (mStarted) {
                    pause()
                }
                show()
            }
            // Only hide is called here, so the started flag and the data are kept.
            VideoView.STATE_IDLE,
            VideoView.STATE_ERROR -> {
                hide()
            }
        }
    }

    override fun onPlayerStateChanged(playerState: Int) {
        
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?) {
        
    }

    override fun onVisibilityChanged(isVisible: Boolean, anim: Animation?, maybePanelShowing: Boolean) {
        super<IControlComponent>.onVisibilityChanged(isVisible, anim, maybePanelShowing)
    }

    override fun prepared() {
        // When the player is not playing yet, the later PLAYING state starts it instead.
        if (mControlWrapper.isPlaying) {
            start()
        }
    }

    override fun setProgress(duration: Int, position: Int) {
        
    }

    fun setSwitch(on: Boolean) {
        // The flag is updated first because show checks it; switching on shows the layer only
        // while the player is playing.
        if (mSwitch != on) {
            this.mSwitch = on
            if (on) {
                if (mControlWrapper.isPlaying) {
                    show()
                }
            } else {
                hide()
            }
        }
    }

    override fun show() {
        if (!mShowing && mSwitch) {
            mShowing = true
            super.show()
        }
    }

    fun showDanmakuMultiFunWindow(danmaku: DanmakuItem) {
        // The view must be attached to a ViewGroup parent, or this cast throws.
        mDanmakuMultiFunWindow.show(parent as ViewGroup, danmaku)
    }

    override fun start() {
        mStarted = true
        // Begins from the player's current position, so a late start does not replay earlier
        // items.
        super.start(mControlWrapper.currentPosition)
    }

    override fun stop() {
        super.stop()
        mStarted = false
        // Dropping the data and the started flag means the next PLAYING state calls start again,
        // not resume.
        mDanmakuData = null
    }

    override fun updateTimer(danmakuTimer: f_2) {
        
    }

    private fun initDanmakuContext() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION") val display = windowManager.defaultDisplay
        // A display above 65 Hz, such as 90 Hz, sets q to 1; at 60 Hz it is 0.
        if (display.refreshRate > 65) {
            mDanmakuContext.q = 1
        } else {
            mDanmakuContext.q = 0
        }
        // This factory lambda builds items without the border that addDanmaku adds.
        mParser = DanmakuParser({ mDanmakuData }, { danmakuBean, config -> createDefaultDanmaku(danmakuBean, config) })
        mDanmakuContext.q(null)
        mDanmakuContext.m(40)
        mDanmakuContext.n(mDanmakuSync)
        mDanmakuContext.o(false)
        mDanmakuContext.s(danmakuSpeed(DanmakSetting.speed))
        mDanmakuContext.r(DanmakSetting.textSize)
        // Overlap prevention stays on unless the display area setting is 4.
        setPreventOverlapping(DanmakSetting.displayArea != 4)
        // The callback is set before prepare.
        setCallback(this)
        prepare(mParser, mDanmakuContext)
        showFPS(false)
        enableDanmakuDrawingCache(true)
        // The setting is a percentage, so 80 becomes 0.8.
        alpha = DanmakSetting.alpha / 100F
    }

    /**
     * Applies later setting changes to the view, and ignores them once the view has been
     * collected. The casts expect a Float for text_size and an Int for the other keys.
     */
    private class OnValueChangedListener(danmakuControllerView: DanmakuControllerView) : DanmakSetting.Listener {

        private val mWeakRef = WeakReference(danmakuControllerView)

        override fun onValueChangedChanged(key: String, oldValue: Any, newValue: Any) {
            val danmakuControllerView = mWeakRef.get()
            if (danmakuControllerView != null) {
                when (key) {
                    "text_size" -> {
                        danmakuControllerView.mDanmakuContext.r(newValue as Float)
                    }
                    "alpha" -> {
                        val alpha = newValue as Int
                        danmakuControllerView.alpha = alpha / 100F
                    }
                    "speed" -> {
                        val speed = newValue as Int
                        danmakuControllerView.mDanmakuContext.s(danmakuSpeed(speed))
                    }
                    "display_area" -> {
                        val displayArea = newValue as Int
                        // Relayout is needed because onMeasure reads the display area setting.
                        danmakuControllerView.requestLayout()
                        danmakuControllerView.setPreventOverlapping(displayArea != 4)
                    }
                }
            }
        }
    }
}
