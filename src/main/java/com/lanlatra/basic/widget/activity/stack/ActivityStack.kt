/*
 * Tracks activities through lifecycle callbacks: each one is added when created and removed when
 * destroyed, so the list holds only living activities in creation order, and top() scans it from
 * the end.
 */
package com.lanlatra.basic.widget.activity.stack

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.lanlatra.basic.app.ActivityLifecycleCallbacksAdapter

/** The app's living activities, newest last; fed by the lifecycle callbacks [init] registers. */
object ActivityStack : ActivityLifecycleCallbacksAdapter() {

    private val activities = ArrayList<Activity>()

    @JvmStatic
    fun init(app: Application) {
        // Unregistering first makes a second init harmless instead of adding every activity twice.
        app.unregisterActivityLifecycleCallbacks(this)
        app.registerActivityLifecycleCallbacks(this)
    }

    /** The newest activity that is not finishing. */
    @JvmStatic
    fun top(): Activity? = activities.lastOrNull { !it.isFinishing }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }
}
