/*
 * Base AppCompatActivity that fixes the order of its setup hooks and routes loading, empty and
 * error states to either a StatusLayout or a StateDelegate. onCreate can make the status bar
 * transparent with content drawn beneath it. It then runs super.onCreate through onCreateBase and
 * sets the layout from getLayoutResId() or the constructor value. Next it calls onViewCreated,
 * notifyCreated (initView) and notifyAttached (loadData) in that order. A loading state started
 * through onLoadingAndIntercept blocks back presses until an empty, error or hideLoading call
 * clears it. The AppCompat delegate is created once and gets the skin inflater when skinning is
 * enabled.
 */
package com.lanlatra.basic.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegateImplExt
import androidx.appcompat.app.MoreLayoutInflater
import androidx.core.app.ActivityCompat

import cn.fxlcy.skin2.SkinManager

import com.lanlatra.basic.lifecycle.LifecycleAware
import com.lanlatra.basic.mvp.HostProvider
import com.lanlatra.basic.mvp.StateView
import com.lanlatra.basic.state.StateDelegate
import com.lanlatra.basic.util.LifeHandler
import com.lanlatra.basic.util.PermissionUtils
import com.lanlatra.basic.widget.StatusLayout

/**
 * layoutResId is used only when getLayoutResId() returns 0; if both are 0, no content view is set.
 */
abstract class BaseActivity @JvmOverloads constructor(
    @LayoutRes
    private val layoutResId: Int = 0
) : AppCompatActivity(), StateView, HostProvider {

    var contentRect: Rect? = null
        private set

    open var backPressView: View? = null

    val contentView by lazy {
        findViewById<ViewGroup>(android.R.id.content)
    }

    private var statusLayout: StatusLayout? = null

    /**
     * The content view and full-screen flag are passed as lambdas, so they are read when
     * StateDelegate calls them and not when this field is initialised during construction, before
     * onCreate.
     */
    private val statusHelper = StateDelegate(this, null, {
        contentView
    }, {
        isFullScreenEnabled()
    })

    private val lifeHandler = LifeHandler(this)

    private var nightModeSwitchNeeded = false

    /**
     * Set in onResume and cleared in onPause, before the super calls; read by isForeground().
     */
    private var resumed = false

    /**
     * True only between onLoadingAndIntercept and the next onEmpty, onError or hideLoading; a
     * plain onLoading leaves it unchanged.
     */
    private var backPressIntercepted = false

    fun isForeground() = resumed

    protected open fun isImmersiveEnabled() = true

    protected open fun isFullScreenEnabled() = true

    open fun isSkinEnabled() = true

    protected open fun onPreCreate() {

    }

    @LayoutRes
    open fun getLayoutResId(): Int = 0

    protected open fun onViewCreated(savedInstanceState: Bundle?) {
        beforeInitView(savedInstanceState)
    }

    open fun beforeInitView(savedInstanceState: Bundle?) {
    }

    open fun initView() {
    }

    open fun loadData() {
    }

    override fun getHost(): Any = this

    override fun getContext(): Context = this

    override fun onLoading(data: Any?) {
        // When statusLayout is null, the elvis falls through to statusHelper; the same pattern is
        // used by the other state methods.
        statusLayout?.showLoading() ?: statusHelper.showLoading(data)
    }

    override fun onEmpty(data: Any?) {
        statusLayout?.showEmpty() ?: statusHelper.dismissLoading()
        backPressIntercepted = false
    }

    override fun onError(error: Throwable?, data: Any?) {
        statusLayout?.showError(data) ?: statusHelper.dismissLoading()
        backPressIntercepted = false
    }

    override fun onLoadingAndIntercept(data: Any?) {
        onLoading(data)
        backPressIntercepted = true
    }

    fun showLoading() = onLoading(null)

    fun hideLoading() {
        statusLayout?.showContent() ?: statusHelper.dismissLoading()
        backPressIntercepted = false
    }

    fun showLoadingDialog(intercept: Boolean) = if (intercept) onLoadingAndIntercept(null) else onLoading(null)

    open fun postOnUi(action: Runnable): Boolean {
        return lifeHandler.post(action)
    }

    open fun postDelayedOnUi(action: Runnable, delay: Long): Boolean {
        return lifeHandler.postDelayed(action, delay)
    }

    open fun removeOnUi(action: Runnable): Boolean {
        return lifeHandler.remove(action)
    }

    fun removeRunnable(action: Runnable) = removeOnUi(action)

    /**
     * 申请权限
     * @param permissions 权限
     * @return true代表需要申请权限，false代表当前已通过了权限申请
     */
    fun requestPermissionsIfNeeded(permissions: Array<String>, requestCode: Int): Boolean {
        val needRequest = !PermissionUtils.hasPermissions(this, permissions)
        if (needRequest) {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
        return needRequest
    }

    /**
     * Called only when grantResults is non-empty, with allGranted taken from
     * PermissionUtils.isAllGranted; subclasses can override either this method or
     * onRequestPermissionResult.
     */
    protected open fun onPermissionResult(
        permissions: Array<out String>, grantResults: IntArray, allGranted: Boolean, requestCode: Int
    ) {
        onRequestPermissionResult(permissions, grantResults, allGranted, requestCode)
    }

    protected open fun onRequestPermissionResult(
        permissions: Array<out String>, grantResults: IntArray, allGranted: Boolean, requestCode: Int
    ) {
    }

    /**
     * The id must exist in the current content, since the lookup result is used without a null
     * check; the click goes through onBackPressed, so an intercepting loading state blocks it too.
     */
    protected fun bindBackPressView(id: Int) {
        val view = findViewById<View>(id)
        view.setOnClickListener {
            onBackPressClick()
        }
        backPressView = view
    }

    protected fun setOnClickListenerById(id: Int, listener: View.OnClickListener) {
        findViewById<View>(id).setOnClickListener(listener)
    }

    private fun removeStatusBarBackground() {
        val statusBarView = findViewById<View>(android.R.id.statusBarBackground) ?: return
        (statusBarView.parent as? ViewGroup)?.removeView(statusBarView)
    }

    private fun onBackPressClick() {
        onBackPressed()
    }


    /**
     * Uses the fixed request code 1000, so results arrive in onRequestPermissionResult with that
     * code.
     */
    fun requestPermissions(permissions: Array<String>): Boolean {
        return requestPermissionsIfNeeded(permissions, 1000)
    }

    /**
     * Created on the first call and cached in the private delegate field, with the skin installed
     * into its inflater before the delegate is stored and returned; final, so subclasses change
     * the delegate only through createDelegate and applySkinToInflater.
     */
    final override fun getDelegate(): AppCompatDelegate {
        var delegate = this.delegate
        if (delegate == null) {
            delegate = createDelegate()
            if (delegate is MoreLayoutInflater) {
                applySkinToInflater(delegate)
            }
            this.delegate = delegate
        }
        return delegate
    }

    /**
     * getHost() returns this unless overridden, so the LifecycleAware callback runs only for a
     * separate host object; an override that skips super also skips initView.
     */
    @CallSuper
    protected open fun notifyCreated() {
        val host = getHost()
        if (host is LifecycleAware && host != this) {
            host.onHostCreated()
        }
        initView()
    }

    /**
     * Same host rule as notifyCreated; loadData runs after the host is told it is attached, and is
     * skipped if an override does not call super.
     */
    @CallSuper
    open fun notifyAttached() {
        val host = getHost()
        if (host is LifecycleAware && host != this) {
            host.onHostAttached()
        }
        loadData()
    }

    override fun shouldUpRecreateTask(targetIntent: Intent?): Boolean {
        return super.shouldUpRecreateTask(targetIntent)
    }

    // Back presses are ignored while an intercepting loading state is shown
    override fun onBackPressed() {
        if (backPressIntercepted) {
            return
        }
        super.onBackPressed()
    }

    @SuppressLint("MissingSuperCall", "PrivateApi")
    override fun onCreate(savedInstanceState: Bundle?) {
        // On Lollipop and later, the translucent-status flag is cleared and the layout flags let
        // content draw under a transparent status bar.
        if (isImmersiveEnabled()) {
            //必须在 super.onCreate()方法前调用
            window.run {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    decorView.systemUiVisibility = decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    statusBarColor = Color.TRANSPARENT
                }
            }
        }
        if (savedInstanceState != null) {
            savedInstanceState.getBoolean("needNightModeSwitch")
        }
        onCreateBase(savedInstanceState)

        if (isImmersiveEnabled()) {
            clearStatusBarBackground()
        }

        onPreCreate()
        var layoutResId = getLayoutResId()
        if (layoutResId == 0) {
            layoutResId = this.layoutResId
        }
        if (layoutResId != 0) {
            setContentView(layoutResId)
        }
        onViewCreated(savedInstanceState)
        notifyCreated()
        notifyAttached()
    }

    /**
     * Removal is posted to the decor view, so it runs after onCreate returns; the lookup returns
     * quietly when no status bar background view exists.
     */
    open fun clearStatusBarBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.post {
                removeStatusBarBackground()
            }
        }
    }

    /**
     * onCreate reaches super.onCreate only through this method, so an override must call super or
     * Android throws SuperNotCalledException.
     */
    protected open fun onCreateBase(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onPause() {
        resumed = false
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted permission request delivers empty arrays, and no callback is made in that
        // case.
        if (grantResults.isEmpty()) {
            return
        }
        onPermissionResult(
            permissions,
            grantResults,
            PermissionUtils.isAllGranted(grantResults),
            requestCode
        )
    }

    override fun onResume() {
        resumed = true
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (nightModeSwitchNeeded) {
            outState.putBoolean("needNightModeSwitch", nightModeSwitchNeeded)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        statusHelper.onTrimMemory(level)
    }

    protected open fun createDelegate(): AppCompatDelegate {
        return AppCompatDelegateImplExt(this, this)
    }

    /**
     * Runs once, when getDelegate first creates a delegate that is a MoreLayoutInflater; the skin
     * is installed only if isSkinEnabled() is true.
     */
    protected open fun applySkinToInflater(skinLayoutInflater: MoreLayoutInflater) {
        if (isSkinEnabled()) {
            SkinManager.getInstance().install(skinLayoutInflater)
        }
    }

    fun clearWindowBackground() {
        window.setBackgroundDrawable(null)
    }

    private var delegate: AppCompatDelegate? = null

    interface OnBackPressedListener {
        fun onBackPressed(): Boolean
    }

}
