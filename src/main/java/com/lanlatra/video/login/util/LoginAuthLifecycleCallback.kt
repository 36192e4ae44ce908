/*
 * Adjusts the one-key login SDK's activities as they move through their lifecycle. Before
 * LoginAuthActivity is created it may apply day/night mode. When the SDK web page starts, or the
 * full-screen login page starts, it pushes the title view down by the system bar heights. When
 * LoginAuthActivity is destroyed it unregisters itself. It works with register in
 * LoginAuthLifecycleManager, which creates one instance and then updates dayNightEnabled and
 * configType through the weak reference set in init.
 */
package com.lanlatra.video.login.util

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatDelegateImplExt

import com.lanlatra.basic.app.ActivityLifecycleCallbacksAdapter
import com.lanlatra.basic.util.navigationBarHeight
import com.lanlatra.basic.util.statusBarHeight
import com.lanlatra.basic.util.updateMargin
import com.lanlatra.video.login.style.FullScreenLoginPage
import com.lanlatra.video.modules_user.R
import com.mobile.auth.gatewayauth.LoginAuthActivity
import com.mobile.auth.gatewayauth.activity.AuthWebVeiwActivity

import com.lanlatra.basic.util.ViewUtils

import java.lang.ref.WeakReference

/**
 * Both properties are var so that a later register call can change the live instance instead of
 * registering a second callback.
 */
class LoginAuthLifecycleCallback(
    var dayNightEnabled: Boolean,
    var configType: Class<out BaseOneKeyLoginPage>
) :
    ActivityLifecycleCallbacksAdapter() {

    /**
     * Only a weak reference is published, so the manager can reach this instance without keeping
     * it alive.
     */
    init {
        setCallbackRef(WeakReference(this))
    }

    override fun onActivityDestroyed(activity: Activity) {
        val type = activity::class.java
        // The test uses exact class equality, so a subclass of LoginAuthActivity does not trigger
        // unregistering.
        if (type == LoginAuthActivity::class.java) {
            activity.application.unregisterActivityLifecycleCallbacks(this)
            // Clearing the flag makes the next register call create and register a fresh callback.
            setRegistered(false)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        super.onActivityPreCreated(activity, savedInstanceState)
        val type = activity::class.java
        if (type == LoginAuthActivity::class.java) {
            if (dayNightEnabled) {
                // This runs in onActivityPreCreated, so the night mode is applied before the SDK
                // activity builds its views.
                val delegate = AppCompatDelegateImplExt(activity, null)
                delegate.applyDayNight()
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        val type = activity::class.java
        if (type == AuthWebVeiwActivity::class.java) {
            // Any failure, such as the title view being absent so that getTag throws, is
            // swallowed, and the page is simply shown without the shift.
            try {
                val view = activity.findViewById<View>(R.id.authsdk_title_rl)
                // onActivityStarted runs on every start, so the tag records that the view was
                // already shifted and keeps the offsets from piling up.
                if (view.getTag(R.id.tag_one_key_nav_bar_adapter) != true) {
                    val navigationBarHeight = activity.navigationBarHeight
                    // Worked example: a status bar of 24 and a navigation bar of 48 give a top
                    // margin of 72, and the top padding also grows by 48.
                    view.updateMargin(top = view.statusBarHeight + navigationBarHeight)
                    ViewUtils.setPaddingTop(view, view.paddingTop + navigationBarHeight)
                    view.setTag(R.id.tag_one_key_nav_bar_adapter, true)
                }
            } catch (ignored: Throwable) {
            }
        } else if (type == LoginAuthActivity::class.java) {
            // Only the full-screen login style gets this shift; other configType values leave
            // LoginAuthActivity untouched.
            if (configType == FullScreenLoginPage::class.java) {
                try {
                    val view = activity.findViewById<View>(R.id.authsdk_title_view)
                    if (view.getTag(R.id.tag_one_key_nav_bar_adapter) != true) {
                        val navigationBarHeight = activity.navigationBarHeight
                        // Here the navigation bar height counts twice: with a status bar of 24 and
                        // a navigation bar of 48, the top margin becomes 24 + 96 = 120.
                        view.updateMargin(top = view.statusBarHeight + navigationBarHeight * 2)
                        view.setTag(R.id.tag_one_key_nav_bar_adapter, true)
                        view as ViewGroup
                        for (i in 0 until view.childCount) {
                            val child = view.getChildAt(i)
                            if (child is ImageButton) {
                                break
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Unlike the web-view branch, a failure here is printed rather than silently
                    // dropped.
                    e.printStackTrace()
                }
            }
        }
    }
}
