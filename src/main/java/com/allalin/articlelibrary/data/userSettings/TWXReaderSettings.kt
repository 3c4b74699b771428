/*
 * Tells what this build of the reader is, from BuildConfig and the app's label. fullAppName joins
 * the label and the version name with a space.
 */
package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import com.allalin.twixlreader.BuildConfig

/** What this build of the reader is. */
object TWXReaderSettings {
    fun isScannedApp() = BuildConfig.IS_SCANNED_APP

    fun appBuildType() = BuildConfig.APP_BUILD_TYPE

    fun appName(context: Context) = context.applicationInfo.loadLabel(context.packageManager).toString()

    fun fullAppName(context: Context) = appName(context) + " " + BuildConfig.VERSION_NAME

    fun twixlVersion() = BuildConfig.VERSION_NAME

    fun twixlBuild() = BuildConfig.VERSION_CODE
}
