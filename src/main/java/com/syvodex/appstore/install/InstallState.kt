package com.syvodex.appstore.install

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * How the store's build of an app compares with the one on the device.
 */
sealed class InstallState {
    object NotInstalled : InstallState()
    data class UpdateAvailable(val installedVersionName: String) : InstallState()
    object UpToDate : InstallState()
}

/**
 * The install state of [packageName] against the store's [versionCode], checked again each time
 * the screen resumes, so a return from the installer or an uninstall shows the new state.
 */
@Composable
fun rememberInstallState(packageName: String, versionCode: Int): InstallState {
    val context = LocalContext.current
    var state by remember(packageName, versionCode) {
        mutableStateOf(InstalledAppsChecker.installState(context, packageName, versionCode))
    }
    LifecycleResumeEffect(packageName, versionCode) {
        state = InstalledAppsChecker.installState(context, packageName, versionCode)
        onPauseOrDispose { }
    }
    return state
}
