package com.allalin.articlelibrary.settings

import android.Manifest
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.onDatabase
import com.allalin.articlelibrary.settle
import com.allalin.articlelibrary.until
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.util.Calendar
import java.util.zip.ZipFile

@RunWith(RobolectricTestRunner::class)
class TWXSettingsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun seed() = onDatabase {
        // Project "q" gets no purchase option, which is why its settings screen hides the restore
        // button.
        it.projectsDao().save(TWXProject("p", "Atlas", privacyPolicyUrl = "https://atlas.example/privacy", privacyPolicyButtonTitle = "Privacy"), TWXProject("q"))
        it.purchaseOptionsDao().save(TWXNewPurchaseOption("p", "gold", 1, "Gold"))
    }

    @After
    fun unpaid() = BillingClient.answerForTest(BillingResponseCode.OK, emptyList(), BillingResponseCode.BILLING_UNAVAILABLE)

    /**
     * Only the project id is passed, without the collection and screen extras that open the
     * paywall.
     */
    private fun open(projectId: String = "p") = Robolectric.buildActivity(
        TWXDialogActivity::class.java, Intent().putExtra(TWXDialogActivity.EXTRA_PROJECT_ID, projectId)
    ).setup().get().also { settle() }

    private fun TWXDialogActivity.click(id: Int) = findViewById<View>(id).performClick().also { settle() }

    private fun TWXDialogActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun TWXDialogActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Returns null while no dialog has been shown yet, or when the latest dialog has no message.
     */
    private fun message() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() }

    @Test
    fun screenAndAnalytics() {
        val activity = open()
        assertEquals("Reader 3.6", activity.text(R.id.settings_version))
        assertTrue(activity.text(R.id.settings_copyright).startsWith("© 2010-" + Calendar.getInstance()[Calendar.YEAR]))
        assertTrue(activity.shown(R.id.settings_restore_purchases))
        // The analytics setting is expected to be on before the click; one click turns
        // sendAnalyticsData off.
        activity.click(R.id.settings_analytics)
        assertFalse(TWXPreferences.sendAnalyticsData(activity))
        assertFalse(open("q").shown(R.id.settings_restore_purchases))
    }

    @Test
    fun restore() {
        val activity = open()
        activity.click(R.id.settings_restore_purchases)
        // When no purchases are returned, restore only reports no_previous_purchases.
        assertEquals(app.getString(R.string.no_previous_purchases), message())

        // The query now returns a "gold" purchase. The purchase outcome stays BILLING_UNAVAILABLE
        // because restore does not buy anything.
        BillingClient.answerForTest(BillingResponseCode.OK, listOf(Purchase(listOf("gold"))), BillingResponseCode.BILLING_UNAVAILABLE)
        activity.click(R.id.settings_restore_purchases)
        assertTrue(TWXInAppPurchasesKit.isProductPurchased("gold", app))
        // A successful restore sets result code 1 and closes the dialog.
        assertEquals(1, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)

        // A SERVICE_UNAVAILABLE query makes restore fail. A fresh activity is opened because the
        // previous one is already finishing.
        BillingClient.answerForTest(BillingResponseCode.SERVICE_UNAVAILABLE, emptyList(), BillingResponseCode.BILLING_UNAVAILABLE)
        val failed = open()
        failed.click(R.id.settings_restore_purchases)
        assertEquals(app.getString(R.string.purchase_error, app.getString(R.string.purchase_error_service_unavailable)), message())
        // Confirming the error dialog still ends with result code 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick()
        settle()
        assertEquals(1, shadowOf(failed).resultCode)
    }

    /**
     * Responses are served in queue order: the first registration succeeds, and the second gets a
     * 400 whose plain-text body becomes the dialog message word for word.
     */
    @Test
    fun registerTestDevice() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody("""{"project":"p","device":"d"}"""))
        server.enqueue(MockResponse().setResponseCode(400).setBody("project and device are required"))
        // Points the API base URL at the mock server; commit stores it before the activity reads
        // it.
        TWXPreferences.preferences(app).edit().putString(TWXPreferences.API_BASE_URL, server.url("/").toString()).commit()
        val activity = open()
        activity.click(R.id.settings_register_test_device)
        until { message() == app.getString(R.string.settings_register_test_device_success) }
        // Only the project part of the form body is fixed; the device value is not checked.
        assertTrue(server.takeRequest().body.readUtf8().startsWith("project=p&device="))
        activity.click(R.id.settings_register_test_device)
        until { message() == "project and device are required" }
    }

    @Test
    fun exportsAndCache() {
        val activity = open()
        // Storage permission is granted first so the export goes ahead without a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.click(R.id.settings_export_database)
        // The export starts a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The database copy is shared as a content URI at exports/temp.sqlite under that provider
        // authority.
        assertEquals("content://com.imo.stmp.provider/exports/temp.sqlite", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The share text includes the title of the last project, "Atlas".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Last project Title:Atlas"))
        activity.click(R.id.settings_export_search_database)
        // No search database exists in this environment, so its export only reports that.
        assertEquals("Database does not exist", message())

        // A file is written under filesDir so the cache export has an entry to include.
        File(activity.filesDir, "issue/page.html").apply { parentFile!!.mkdirs() }.writeText("<p>")
        activity.click(R.id.settings_export_cache)
        // Zip entry names start with "/" followed by the name of the files directory, then the
        // file's relative path.
        ZipFile(File(activity.getExternalFilesDir(null), "cache.zip")).use { zip ->
            assertTrue(zip.entries().toList().any { it.name == "/${activity.filesDir.name}/issue/page.html" })
        }
        activity.click(R.id.settings_disk_usage)
        // Disk usage is computed asynchronously; the test waits for a message that begins with
        // "Files: ".
        until { message()?.startsWith("Files: ") == true }
        File(activity.cacheDir, "page.html").writeText("<p>")
        activity.click(R.id.settings_clean_cache)
        // Cleaning the cache finishes asynchronously, so the test polls until cacheDir is empty.
        until { activity.cacheDir.list()!!.isEmpty() }
    }

    @Test
    fun privacyPolicy() {
        // Reads the URL last loaded by the WebView that fills the content frame after the privacy
        // button is pressed.
        fun opened(activity: TWXDialogActivity) = shadowOf(
            activity.supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView() as WebView
        ).lastLoadedUrl
        val activity = open()
        activity.click(R.id.settings_privacy_policy)
        assertEquals("https://atlas.example/privacy", opened(activity))
        // In simulate mode, the privacy button opens a fixed platform URL instead of the project's
        // privacyPolicyUrl.
        app.getSharedPreferences(TWXInAppPurchasesKit.PURCHASES, 0).edit().putBoolean(TWXInAppPurchasesKit.SIMULATE_IN_APP_PURCHASES, true).commit()
        val reviewer = open()
        reviewer.click(R.id.settings_privacy_policy)
        assertEquals("https://platform.publisher.example/privacy?app=reader", opened(reviewer))
    }
}
