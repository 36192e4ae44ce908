/*
 * Reads app facts from the package manager (label, version name and build channel) and adds a
 * clock helper.
 */
package com.lanlatra.basic.util

import android.content.Context

object AppUtils {

    /** The application's label from the manifest. */
    @JvmStatic
    fun getAppLabel(context: Context): CharSequence =
        context.applicationInfo.loadLabel(context.packageManager)

    @JvmStatic
    fun getAppName(context: Context): String = getAppLabel(context).toString()
}

fun getAppName(context: Context): String = AppUtils.getAppName(context)

object AppInfoUtils {

    @JvmStatic
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The channel the build was made for: manifest meta-data "CHANNEL", else "official". */
    @JvmStatic
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(
            context.packageName, android.content.pm.PackageManager.GET_META_DATA
        )
        // metaData is null when the manifest declares none, so a missing bundle and a missing key
        // both give "official".
        return info.metaData?.getString("CHANNEL") ?: "official"
    }
}

object TimeUtils {

    /** Wall-clock time in milliseconds. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
