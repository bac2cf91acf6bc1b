package com.syvodex.appstore.install

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat

/**
 * Looks up, opens and uninstalls apps on the device by package name.
 */
object InstalledAppsChecker {
    private fun packageInfo(context: Context, packageName: String): PackageInfo? = try {
        context.packageManager.getPackageInfo(packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun isInstalled(context: Context, packageName: String): Boolean = packageInfo(context, packageName) != null

    /** An installed versionCode below the store's [versionCode] is an update. */
    fun installState(context: Context, packageName: String, versionCode: Int): InstallState {
        val installed = packageInfo(context, packageName) ?: return InstallState.NotInstalled
        return if (PackageInfoCompat.getLongVersionCode(installed) < versionCode) {
            InstallState.UpdateAvailable(installed.versionName.orEmpty())
        } else {
            InstallState.UpToDate
        }
    }

    fun launch(context: Context, packageName: String) {
        context.packageManager.getLaunchIntentForPackage(packageName)?.let { context.startActivity(it) }
    }

    fun requestUninstall(context: Context, packageName: String) {
        context.startActivity(Intent(Intent.ACTION_DELETE, Uri.parse("package:$packageName")))
    }
}
