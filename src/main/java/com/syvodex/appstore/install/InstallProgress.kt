package com.syvodex.appstore.install

/**
 * Where an install started from the store has got to.
 */
sealed class InstallProgress {
    /** [fraction] runs from 0 to 1 as the APK's bytes arrive. */
    data class Downloading(val fraction: Float) : InstallProgress()
    object LaunchingInstaller : InstallProgress()
    data class Failed(val message: String) : InstallProgress()
}
