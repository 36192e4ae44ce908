/*
 * create wraps the activity and its onGranted callback in a Helper. onCreate either runs onGranted
 * at once or starts a permission request. onPermissionResult runs onGranted when that request
 * returns fully granted. checkPermissions lets the caller test the permission again later and, on
 * request, prompt again.
 */
package com.lanlatra.video.modules.index.service

import android.Manifest
import com.lanlatra.basic.activity.BaseActivity
import com.lanlatra.basic.global.GlobalStore
import com.lanlatra.basic.util.PermissionUtils
import com.lanlatra.bean2.PermissionsConfig
import feature.service.module.api.PermissionHelperFactory

/**
 * The home screen's permission gate: off until the update check stores PermissionsConfig enabled;
 * when on, the phone-state permission must be granted before home data loads.
 */
class PermissionHelperFactoryImpl : PermissionHelperFactory {

    override fun create(activity: BaseActivity, onGranted: () -> Unit): PermissionHelperFactory.PermissionHelper =
        Helper(activity, onGranted)

    private class Helper(val activity: BaseActivity, val onGranted: () -> Unit) :
        PermissionHelperFactory.PermissionHelper {

        // A missing config counts as off: the safe call yields null, and null == true is false.
        private fun gateOn() = GlobalStore.getInstance().get(PermissionsConfig::class.java)?.isEnabled() == true

        override fun onCreate() {
            // onGranted runs now when the gate is off or requestPermissionsIfNeeded returns false.
            // Otherwise it waits for onPermissionResult, and a denial means it is never called.
            if (!gateOn() || !activity.requestPermissionsIfNeeded(PERMISSIONS, REQUEST_CODE)) onGranted()
        }

        override fun onStart() {
        }

        override fun checkPermissions(changed: Boolean): Boolean {
            if (PermissionUtils.hasPermissions(activity, PERMISSIONS)) return true
            // Prompts again only when the caller reports a change; either way, false means the
            // permission is still missing.
            if (changed) activity.requestPermissionsIfNeeded(PERMISSIONS, REQUEST_CODE)
            return false
        }

        override fun onPermissionResult(
            permissions: Array<out String>, grantResults: IntArray, allGranted: Boolean, requestCode: Int
        ) {
            // Matching the request code keeps results of the activity's other permission requests
            // from triggering onGranted.
            if (requestCode == REQUEST_CODE && PermissionUtils.isAllGranted(grantResults)) onGranted()
        }
    }

    companion object {
        private const val REQUEST_CODE = 1001
        private val PERMISSIONS = arrayOf(Manifest.permission.READ_PHONE_STATE)
    }
}
