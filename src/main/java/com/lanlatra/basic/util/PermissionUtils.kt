/*
 * Checks runtime permissions: hasPermissions asks the system for the current grant state, and
 * isAllGranted reads the results array that a permission request returns.
 */
package com.lanlatra.basic.util

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtils {

    @JvmStatic
    fun hasPermissions(context: Context, permissions: Array<out String>): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    @JvmStatic
    fun isAllGranted(grantResults: IntArray): Boolean =
        // an empty result means the request was cancelled
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
