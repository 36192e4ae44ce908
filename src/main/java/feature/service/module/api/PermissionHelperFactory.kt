/*
 * The factory binds one helper to a BaseActivity and its onGranted callback. The helper's methods
 * mirror the activity's onCreate, onStart and permission-result callbacks, so the activity
 * forwards each of them and asks checkPermissions whether it may go on.
 */
package feature.service.module.api

import com.lanlatra.basic.activity.BaseActivity

/**
 * Makes the home screen's permission gate. onGranted runs once everything the gate asks for is
 * granted, or at once when the gate is off.
 */
interface PermissionHelperFactory {
    fun create(activity: BaseActivity, onGranted: () -> Unit): PermissionHelper

    interface PermissionHelper {
        fun onCreate()

        fun onStart()

        /** Requests what is missing when changed; true when everything is granted. */
        fun checkPermissions(changed: Boolean): Boolean

        fun onPermissionResult(
            permissions: Array<out String>,
            grantResults: IntArray,
            allGranted: Boolean,
            requestCode: Int
        )
    }
}
