/*
 * Backs a settings screen with data-binding getters and click handlers. It holds observable
 * loading and purchase flags, toggles analytics, sends the user through the fragment switcher to
 * web views, the paywall or a problem report, restores purchases, registers a test device, runs
 * disk and cache tools, and exports the databases or the files directory as a shared attachment.
 * Construction starts a background query that fills hasPurchases, and
 * getShouldSimulateAppPurchases depends on that flag. Long-running actions set isLoading before
 * handing a callback to a kit, repository or network call, and that callback clears it. The build
 * type and isReviewer choose between fixed reviewer-facing values and project-specific ones.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.databinding.Bindable
import androidx.databinding.ObservableBoolean
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXDiskUsageKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXAnalyticsService
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The base class receives activity and switcher through !!, so a null for either throws during
 * construction.
 */
class TWXSettingsViewModel(
    project: TWXProject?,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?,
    activity: Activity?,
    fragment: TWXSettingsFragment?,
    switcher: TWXFragmentSwitcher?,
) : TWXBaseFragmentViewModel<TWXSettingsFragment>(project, activity!!, fragment, switcher!!),
    PurchasesUpdatedListener {

    /**
     * Starts false and is set only from the database task started in init, so bindings read false
     * until that task finishes.
     */
    var hasPurchases = ObservableBoolean(false)
    /**
     * Set true by restore, test-device registration, disk usage and cache cleanup, and cleared
     * again inside each of their callbacks.
     */
    var isLoading = ObservableBoolean(false)

    init {
        // Runs after the base constructor, so project is already available to the query.
        shouldShowPurchases()
    }

    /**
     * Asks the purchases kit only once the project is known to have purchases, and otherwise
     * reports false whatever the kit would say.
     */
    @Bindable
    fun getShouldSimulateAppPurchases() = if (hasPurchases.get()) {
        TWXInAppPurchasesKit.shouldSimulateInAppPurchases(activity)
    }
    else {
        false
    }

    @Bindable
    fun getAnalyticsEnabled() = TWXPreferences.sendAnalyticsData(activity)

    /**
     * Stores the preference first and then switches collection on the analytics service, so the
     * setting and the live service agree.
     */
    fun setAnalyticsEnabled(enabled: Boolean) {
        TWXPreferences.setSendAnalyticsData(enabled, activity)
        val analyticsService = TWXAnalyticsService.getInstance(activity)
        analyticsService!!.setAnalyticsCollectionEnabled(enabled)
    }

    /**
     * With no project there is nothing to query, so no task is scheduled and hasPurchases stays
     * false.
     */
    private fun shouldShowPurchases() {
        if (project.get() == null) { return }
        TWXDatabaseHelper.executeTask(activity, object : RoomExecutor {
            override fun execute(database: TWXDatabase?) {
                // The task runs later, so the project is read again and the task stops if it has
                // been cleared.
                val proj = project.get() ?: return
                hasPurchases.set(TWXDatabaseHelper.hasPurchases(activity, proj.id))
            }
        })
    }

    /**
     * Reviewers, or users with no project, get the fixed policy URL, and everyone else gets the
     * project's privacyPolicyUrl. The switch below runs even if the try block caught an exception.
     */
    fun goToPrivacyPolicy() {
        val proj = project.get()
        val bundle = Bundle()
        try {
            if (!isReviewer && proj != null) {
                bundle.putString("url.webview", proj.privacyPolicyUrl)
            }
            else {
                bundle.putString("url.webview", "https://platform.publisher.example/privacy?app=reader")
            }
        }
        catch (e: Exception) { }
        switcher.switchFragment(5, "to_webview", bundle)
    }

    /**
     * Navigates only when a project is present and passes paywall type 2 with the restore button
     * hidden.
     */
    fun goToSubscriptions() {
        try {
            project.get()?.let {
                val bundle = Bundle()
                bundle.putInt("paywall_type", 2)
                bundle.putBoolean("displayPaywallRestoreButton", false)
                switcher.switchFragment(4, "paywall", bundle)
            }
        }
        catch (e: Exception) { }
    }

    /**
     * Scanned apps skip the repository and only show the no-purchases message. Otherwise the
     * repository needs a non-null project.
     */
    fun restorePreviousPurchases() {
        if (!TWXReaderSettings.isScannedApp()) {
            isLoading.set(true)
            TWXRestorePurchaseRepo(object : TWXCallbackCompletion {
                // A null error finishes the activity with message 1. The exact no-purchases text,
                // matched ignoring case, shows an info message. Any other string is read as a
                // billing response code, for example the decimal text of
                // BillingResponseCode.ITEM_UNAVAILABLE, and its mapped message is logged and
                // shown.
                override fun complete(error: String?) {
                    isLoading.set(false)
                    error?.let {
                        if (it.equals("No previous purchases were restored", true)) {
                            // no need to show an error, no purchases to restore
                            TWXAlerter.showMessage(
                                R.string.restore_previous_purchases,
                                R.string.no_previous_purchases,
                                activity,
                                null
                            )
                        } else {
                            // getErrorMessage returns null for OK, USER_CANCELED and
                            // ITEM_ALREADY_OWNED, and for SERVICE_DISCONNECTED when isReviewer, so
                            // message can be null here.
                            val message = getErrorMessage(it.toInt())
                            TWXLogger.error(message)
                            TWXAlerter.showError(message, activity, object : TWXCallback {
                                override fun callback() {
                                    // Finishes only after the user dismisses the error alert.
                                    TWXActivityKit.finishWithMessage(1, activity)
                                }
                            })
                        }
                    } ?: TWXActivityKit.finishWithMessage(1, activity)
                }
            }, project.get()!!, activity).start()
        } else {
            TWXAlerter.showMessage(
                R.string.restore_previous_purchases,
                R.string.no_previous_purchases,
                activity,
                null
            )
        }
    }

    /**
     * Uses the same "url.webview" key as the privacy policy, so the same web view fragment
     * receives it.
     */
    fun goToSupportSite() {
        val bundle = Bundle()
        try {
            bundle.putString("url.webview", "https://api.publisher.example/redirect/help")
        }
        catch (e: Exception) { }
        switcher.switchFragment(5, "to_support_site", bundle)
    }

    fun goToReportAProblem() {
        switcher.switchFragment(1, "to_report_a_problem", null)
    }

    /**
     * Does nothing without a project. Both callbacks clear isLoading so the spinner cannot stay
     * on.
     */
    fun registerTestDevice() {
        project.get()?.let {
            isLoading.set(true)
            RegisterCalls.registerTestDevice(activity, project.get()!!,
                object : TWXRetroCallback<RegisterModel>() {
                    override fun onResponse(code: Int, objectT: RegisterModel?) {
                        TWXAlerter.showMessage(R.string.settings_register_test_device_success, activity)
                        isLoading.set(false)
                    }

                    override fun onFailure(t: Throwable?) {
                        isLoading.set(false)
                        TWXAlerter.showError(t!!.message, activity)
                    }
                })
        }
    }

    /**
     * Turns the project's local log path into a file URL that the web view can load. A failed
     * conversion is logged and no navigation happens.
     */
    fun showAdvancedFilterLog() {
        val proj = project.get()
        val bundle = Bundle()
        proj?.let {
            val path = it.getAdvancedFilterLogPath(activity)
            try {
                bundle.putString("url.webview", File(path).toURI().toURL().toString())
                switcher.switchFragment(5, "to_webview", bundle)
            }
            catch (e: Exception) {
                TWXLogger.error(e)
            }
        }
    }

    /**
     * The kit returns its report through the completion's error parameter, and that text becomes
     * the body of the info message.
     */
    fun calculateDiskUsage() {
        isLoading.set(true)
        TWXDiskUsageKit.diskUsageInfo(activity, object : TWXCallbackCompletion {
            override fun complete(error: String?) {
                isLoading.set(false)
                TWXAlerter.showOpenMessage("Info", error, activity, null)
            }
        })
    }

    /**
     * Only the loading flag is cleared afterwards, and no result is shown to the user.
     */
    fun cleanUpCache() {
        isLoading.set(true)
        TWXCacheKit.fullCleanupCache(activity, object : TWXCallback {
            override fun callback() {
                isLoading.set(false)
            }
        })
    }

    fun crashTheApp() {
        // for testing only...
        throw RuntimeException("This is a test crash")
    }

    /**
     * Exports the main database file, and the description becomes the share subject.
     */
    fun exportDatabase() {
        val db = File(TWXDatabaseHelper.getDatabasePath(activity))
        exportADatabase(db, "A regular database")
    }

    private fun exportADatabase(db: File, dbDescription: String) {
        // Without WRITE_EXTERNAL_STORAGE this call never exports anything. It requests the
        // permission only when no rationale should be shown, so the user has to trigger the export
        // again after granting it.
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 203
                )
            }
        } else {
            if (db.exists()) {
                val emailIntent = Intent(Intent.ACTION_SEND)
                emailIntent.setType("application/x-sqlite3")
                var path = ""
                // Android 11 and later write into the app-specific external files directory, and
                // older versions write into the public Downloads folder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    path = activity.getExternalFilesDir(null)!!.path + "/temp.sqlite"
                }
                else {
                    path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath+"/temp.sqlite"
                }
                // The name temp.sqlite is fixed, so each export replaces the file from the
                // previous one.
                val file = File(path)
                try {
                    // Deleting and recreating the file leaves an empty file for copy to fill.
                    if (file.exists()) {
                        file.delete()
                        file.createNewFile()
                    } else {
                        file.createNewFile()
                    }
                    copy(db, file)
                } catch (e: IOException) {
                    e.printStackTrace()
                    TWXAlerter.showError(e.message, activity)
                    return
                }

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, dbDescription)
                // trimIndent drops the blank first and last lines and the common indent, so the
                // message becomes "Here you have the database from <package>" plus a newline, and
                // each appended project block also ends in a newline.
                var message = """
                Here you have the database from ${activity.applicationContext.packageName}
                
                """.trimIndent()
                val proj = project.get()
                proj?.let {
                    message += """
                    Last project Id:${it.id}
                    
                    """.trimIndent()
                    message += """
                    Last project Title:${it.title}
                    
                    """.trimIndent()
                }
                emailIntent.putExtra(Intent.EXTRA_TEXT, message)
                // The authority is the package name plus ".provider". FileProvider throws
                // IllegalArgumentException when the file lies outside the paths configured for
                // that provider.
                emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.applicationContext.packageName+".provider", file))
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The read grant lets the receiving app open the content URI without storage
                // permission.
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                activity.startActivity(Intent.createChooser(emailIntent, "Export Database"))
            }
            else {
                TWXAlerter.showError("Database does not exist", activity)
            }
        }
    }

    /**
     * The search database path depends on the project id, so without a project nothing is
     * exported.
     */
    fun exportSearchDatabase() {
        val proj = project.get()
        proj?.let {
            val db = TWXDatabaseHelper.getSearchDBPath(activity, it.id)
            exportADatabase(db, "The Search Database")
        }
    }

    /**
     * copy uses no instance state, so it sits in the companion.
     */
    companion object {
        @Throws(IOException::class)
        private fun copy(src: File?, dst: File?) {
            // use closes both streams even when read or write throws, and the IOException then
            // reaches the catch in exportADatabase.
            FileInputStream(src).use { input ->
                FileOutputStream(dst).use { out ->
                    // Transfer bytes from input to out
                    val buf = ByteArray(1024)
                    var len: Int
                    // Copies in 1024-byte chunks until read reports end of stream.
                    while (input.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                }
            }
        }
    }

    /**
     * Follows the same permission flow as exportADatabase, and returns without exporting while the
     * permission is missing.
     */
    fun exportCache() {
        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(
                    activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 203
                )
            }
        } else {
            var path = ""
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                path = activity.getExternalFilesDir(null)!!.path + "/cache.zip"
            }
            else {
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/cache.zip"
            }

            val file = File(path)
            // The zip always starts from an empty cache.zip, so no data from an earlier export
            // remains.
            if (file.exists()) file.delete()
            try {
                file.createNewFile()
            } catch (e: IOException) {
                // A failure here is only printed, because the FileOutputStream opened by
                // zipFileAtPath creates the file anyway.
                e.printStackTrace()
            }
            // Zips the app's internal files directory, not cacheDir, despite the cache naming.
            val filePath = activity.filesDir.absolutePath
            // Only a successful zip leads to sharing, and any failure shows an error and returns.
            if (!zipFileAtPath(filePath, file.absolutePath)) {
                TWXAlerter.showError("Cache could not be zipped", activity)
                return
            }
            val emailIntent = Intent(Intent.ACTION_SEND)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Cache")
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Zip zip")
            emailIntent.putExtra(
                Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(activity, activity.applicationContext.packageName+".provider", file)
            )
            emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(emailIntent, "Export Cache"))
        }
    }

    /**
     * Returns true when the whole tree was written, and false after any exception during opening,
     * listing, reading or writing.
     */
    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {

        val BUFFER = 2048
        val sourceFile = File(sourcePath)
        try {
            val fos = FileOutputStream(toLocation)
            // use closes the streams when a read or write throws too.
            ZipOutputStream(BufferedOutputStream(fos)).use { zos ->
                if (sourceFile.isDirectory) {
                    // Entry names are cut after the parent's path length, so they keep the source
                    // folder name. For source "/data/data/app/files", the parent length is 14, and
                    // "/data/data/app/files/a/b.json" becomes "/files/a/b.json".
                    zipSubFolder(zos, sourceFile, sourceFile.parent!!.length)
                } else {
                    var count: Int
                    val data = ByteArray(BUFFER)
                    val fi = FileInputStream(sourcePath)
                    BufferedInputStream(fi, BUFFER).use { origin ->
                        val entry = ZipEntry(getLastPathComponent(sourcePath))
                        // Keeping the file's own timestamp preserves its modification time after
                        // unzipping.
                        entry.time = sourceFile.lastModified() // to keep modification time after unzipping
                        zos.putNextEntry(entry)
                        while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                            zos.write(data, 0, count)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return true
    }

    @Throws(IOException::class)
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int) {
        val BUFFER = 2048

        // listFiles returns null for an unreadable directory, and the !! below then throws.
        // zipFileAtPath catches that and returns false.
        val fileList = folder.listFiles()
        for (file in fileList!!) {
            if (file.isDirectory) {
                // The same basePathLength is passed down, so every entry stays relative to the
                // original source's parent. Empty directories produce no entries.
                zipSubFolder(out, file, basePathLength)
            } else {
                var count: Int
                val data = ByteArray(BUFFER)
                val unmodifiedFilePath = file.path

                val relativePath = unmodifiedFilePath
                    .substring(basePathLength)

                val fi = FileInputStream(unmodifiedFilePath)
                BufferedInputStream(fi, BUFFER).use { origin ->
                    val entry = ZipEntry(relativePath)
                    entry.time = file.lastModified() // to keep modification time after unzipping
                    out.putNextEntry(entry)
                    while (origin.read(data, 0, BUFFER).also { count = it } != -1) {
                        out.write(data, 0, count)
                    }
                }
            }
        }
    }

    private fun getLastPathComponent(filePath: String): String {
        // Splits on "/" and takes the last segment, so "/a/b/c.txt" gives "c.txt" and a trailing
        // slash gives "".
        val segments = filePath.split("/").toTypedArray()
        return if (segments.isEmpty()) "" else segments[segments.size - 1]
    }

    @Bindable
    fun isNotificationEnabled(): Boolean {
        // True only for build types other than "android-google-play" that have a non-empty stored
        // push token.
        return !TWXReaderSettings.appBuildType().equals("android-google-play", true) && !TextUtils.isEmpty(TWXPreferences.pushNotificationToken(activity))
    }

    @Bindable
    fun getHasAdvancedFilterLog(): Boolean {
        // Google Play builds never show the log entry, and other builds ask the project whether
        // its log exists.
        val buildType = TWXReaderSettings.appBuildType()
        val isGooglePlay = buildType.equals("android-google-play", true)
        if (isGooglePlay) return false
        val proj = project.get()
        return proj?.hasAdvancedFilterLog(activity) ?: false
    }

    @Bindable
    fun getPrivacyPolicyTitle(): String? {
        // Reviewers see a fixed string resource, and others see the project's button title, which
        // is null without a project.
        if (isReviewer) {
            return getString(R.string.settings_privacy_policy)
        }
        val proj = project.get()
        return proj?.privacyPolicyButtonTitle
    }

    @Bindable
    fun getVersionInfo(): String? {
        // Reviewers get the detailed version string, and others get the full app name.
        return if (isReviewer) {
            twixlVersion
        } else {
            TWXReaderSettings.fullAppName(activity)
        }
    }

    /**
     * Formatted as "<appName> <version> build <build>".
     */
    @get:Bindable
    private val twixlVersion: String
        get() = TWXReaderSettings.appName(activity) + " " + TWXReaderSettings.twixlVersion() + " build " + TWXReaderSettings.twixlBuild()

    @Bindable
    fun getCopyrightInfo(): String? {
        // The year is read from the calendar on each call, so the end of the range follows the
        // device date.
        return "© 2010-" + Calendar.getInstance()[Calendar.YEAR] + " Sample Publishing Ltd."
    }

    /**
     * Maps a billing response code to a user message. Codes that need no alert give null, and an
     * unlisted code is formatted into purchase_error as its number.
     */
    private fun getErrorMessage(responseCode: Int): String? {
        return when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> if(!isReviewer) getString(R.string.purchase_error, getString(R.string.purchase_error_service_disconnected)) else null
            BillingClient.BillingResponseCode.OK -> null
            BillingClient.BillingResponseCode.USER_CANCELED -> null
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> getString(R.string.purchase_error, getString(R.string.purchase_error_billing_unavailable))
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> getString(R.string.purchase_error, getString(R.string.purchase_error_item_unavailable))
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> getString(R.string.purchase_error, getString(R.string.purchase_error_service_unavailable))
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> getString(R.string.purchase_error, getString(R.string.purchase_error_feature_not_supported))
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> null
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> getString(R.string.purchase_error, getString(R.string.purchase_error_item_not_owned))
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            BillingClient.BillingResponseCode.ERROR -> getString(R.string.purchase_error, getString(R.string.purchase_error_error))
            else -> getString(R.string.purchase_error, responseCode)
        }
    }

    // for Google Play Billing
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<out Purchase>?) {
    }
}
