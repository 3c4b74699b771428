/*
 * Drives the paywall screen of TWXDialogActivity under Robolectric. Each test seeds project "p",
 * collection "c" and three purchase options, opens the dialog on screen 4 with paywall extras, and
 * then reads list rows, visible texts and view-model flags from the result. Billing outcomes are
 * scripted with BillingClient.answerForTest before each purchase click, where the third argument
 * is the outcome the buy flow reports. The entitlements test points the project at a MockWebServer
 * and walks through login and then logout.
 */
package com.allalin.articlelibrary.paywall

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.onDatabase
import com.allalin.articlelibrary.settle
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment
import com.allalin.articlelibrary.until
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TWXPaywallTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The entitlements test replaces this server URL with the mock server's URL. The login and
     * logout titles are the texts the entitlements button is expected to show.
     */
    private val project = TWXProject("p", entitlementsServerUrl = "http://127.0.0.1:9/", entitlementsLoginTitle = "Log in", entitlementsLogoutTitle = "Log out")

    @Before
    fun seed() = onDatabase {
        it.projectsDao().save(project)
        it.collectionsDao().save(TWXCollection("c", "p"))
        // The options test shows that type 1 ("Gold") lands in the buy list and type 0 ("Monthly")
        // in the subscribe list. Type 3 ("Press copy") is absent from the not-in-store list
        // normally, but in simulate mode it is the row the reviewer purchase test buys from.
        it.purchaseOptionsDao().save(TWXNewPurchaseOption("p", "gold", 1, "Gold"), TWXNewPurchaseOption("p", "monthly", 0, "Monthly"), TWXNewPurchaseOption("p", "press", 3, "Press copy"))
    }

    /**
     * Resets the buy outcome to BILLING_UNAVAILABLE after every test, so that a successful answer
     * set in one test does not carry into the next.
     */
    @After
    fun unpaid() = BillingClient.answerForTest(BillingResponseCode.OK, emptyList(), BillingResponseCode.BILLING_UNAVAILABLE)

    /**
     * By default this opens paywall type 1 with the restore button enabled. settle() after setup
     * lets the asynchronous loading of options finish before any view is read.
     */
    private fun open(type: Int = 1, restore: Boolean = true) = Robolectric.buildActivity(
        TWXDialogActivity::class.java, Intent().putExtra(TWXDialogActivity.EXTRA_PROJECT_ID, "p")
            .putExtra(TWXDialogActivity.EXTRA_COLLECTION_ID, "c").putExtra(TWXDialogActivity.EXTRA_SCREEN, 4)
            .putExtra("paywall_type", type).putExtra("displayPaywallRestoreButton", restore)
    ).setup().get().also { settle() }

    /**
     * Assumes every child of the list is a TextView; any other kind of child would fail the cast.
     */
    private fun TWXDialogActivity.rows(id: Int) = findViewById<LinearLayout>(id).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Returns null when the view is missing or not shown, so assertNull passes either when the
     * error is hidden or when it is absent.
     */
    private fun TWXDialogActivity.text(id: Int) = findViewById<TextView?>(id)?.takeIf { it.isShown }?.text?.toString()

    /**
     * Returns [hasBuyPurchases, hasSubPurchases] from the view model of the fragment that fills
     * the content frame.
     */
    private fun TWXDialogActivity.flags() = (supportFragmentManager.findFragmentById(android.R.id.content) as TWXPaywallFragment)
        .viewModel.let { listOf(it.hasBuyPurchases.get(), it.hasSubPurchases.get()) }

    /**
     * Clicks the first row of the given list and settles, so the billing answer has been applied
     * before the next assertion.
     */
    private fun TWXDialogActivity.buy(list: Int) = findViewById<LinearLayout>(list).getChildAt(0).performClick().also { settle() }

    @Test
    fun options() {
        val paywall = open()
        assertEquals(listOf("Gold"), paywall.rows(R.id.paywall_buy))
        assertEquals(listOf("Monthly"), paywall.rows(R.id.paywall_subscribe))
        assertEquals(emptyList<String>(), paywall.rows(R.id.paywall_not_in_store_buy))
        // With restore enabled, both flags are true even though the lists differ. The next line
        // shows that both flags follow the displayPaywallRestoreButton extra.
        assertEquals(listOf(true, true), paywall.flags())
        assertEquals(listOf(false, false), open(restore = false).flags())
        // Paywall type 2 leaves the buy list empty and keeps only the subscription rows.
        val subscriptions = open(type = 2)
        assertEquals(emptyList<String>(), subscriptions.rows(R.id.paywall_buy))
        assertEquals(listOf("Monthly"), subscriptions.rows(R.id.paywall_subscribe))
    }

    @Test
    fun buy() {
        val paywall = open()
        paywall.buy(R.id.paywall_buy)
        // BILLING_UNAVAILABLE maps to its own text, which is wrapped in the general purchase_error
        // format.
        assertEquals(app.getString(R.string.purchase_error, app.getString(R.string.purchase_error_billing_unavailable)), paywall.text(R.id.paywall_error))
        BillingClient.answerForTest(BillingResponseCode.OK, emptyList(), BillingResponseCode.USER_CANCELED)
        paywall.buy(R.id.paywall_buy)
        // A user cancellation leaves no visible error text.
        assertNull(paywall.text(R.id.paywall_error))
        BillingClient.answerForTest(BillingResponseCode.OK, emptyList(), 42)
        paywall.buy(R.id.paywall_buy)
        // A code with no mapped text is shown as its plain number inside purchase_error.
        assertEquals(app.getString(R.string.purchase_error, "42"), paywall.text(R.id.paywall_error))
        BillingClient.answerForTest(BillingResponseCode.OK, emptyList(), BillingResponseCode.OK)
        paywall.buy(R.id.paywall_buy)
        // After a successful purchase, "gold" is recorded as purchased, the activity result code
        // is 3, and the dialog finishes.
        assertTrue(TWXInAppPurchasesKit.isProductPurchased("gold", app))
        assertEquals(3, shadowOf(paywall).resultCode)
        assertTrue(paywall.isFinishing)
    }

    @Test
    fun reviewerPurchase() {
        // Turns on simulated purchases in the PURCHASES preferences; it is written with commit so
        // the value is stored before the activity opens.
        app.getSharedPreferences(TWXInAppPurchasesKit.PURCHASES, 0).edit().putBoolean(TWXInAppPurchasesKit.SIMULATE_IN_APP_PURCHASES, true).commit()
        val paywall = open()
        paywall.buy(R.id.paywall_not_in_store_buy)
        // In simulate mode, the purchase first shows a confirmation dialog and leaves the activity
        // open.
        assertEquals(app.getString(R.string.paywall_test_purchase_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        assertFalse(paywall.isFinishing)
        // Only after two seconds of main-looper time is the purchase of "press" recorded and
        // result code 3 set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(TWXInAppPurchasesKit.isProductPurchased("press", app))
        assertEquals(3, shadowOf(paywall).resultCode)
    }

    /**
     * The single queued response returns token "t1" for the login request. use() shuts the server
     * down when the test ends.
     */
    @Test
    fun entitlementsLoginAndLogout() = MockWebServer().use { server ->
        server.enqueue(MockResponse().setBody("""{"token":"t1"}"""))
        // The project is saved again with the mock server's URL, so the paywall opened next sends
        // login to it.
        onDatabase { it.projectsDao().save(project.copy(entitlementsServerUrl = server.url("/entitlements").toString())) }
        val paywall = open()
        assertEquals("Log in", paywall.text(R.id.paywall_entitlements))
        paywall.findViewById<View>(R.id.paywall_entitlements).performClick()
        settle()
        // The login screen's root view is taken as user name field, password field and submit
        // button, at child indices 0, 1 and 2.
        val login = paywall.supportFragmentManager.findFragmentById(android.R.id.content)!!.requireView() as ViewGroup
        (login.getChildAt(0) as EditText).setText("ann")
        (login.getChildAt(1) as EditText).setText("secret")
        login.getChildAt(2).performClick()
        // Login goes over the network off the main thread, so the test polls until the button
        // reads "Log out" instead of relying on settle().
        until { paywall.text(R.id.paywall_entitlements) == "Log out" }
        // The credentials are sent as a form-encoded body, in the field order name and then
        // password.
        assertEquals("name=ann&password=secret", server.takeRequest().body.readUtf8())
        assertEquals("t1", onDatabase { it.projectsDao().getProjectById("p") }!!.entitlementToken)

        // A second click logs out. The token is cleared and the title goes back to "Log in"
        // without a further server response being queued.
        paywall.findViewById<View>(R.id.paywall_entitlements).performClick()
        settle()
        assertNull(onDatabase { it.projectsDao().getProjectById("p") }!!.entitlementToken)
        assertEquals("Log in", paywall.text(R.id.paywall_entitlements))
    }
}
