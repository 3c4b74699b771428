/*
 * Drives a paywall screen: it loads purchase options, shows them as tappable rows, and turns
 * billing results into UI state. Building the view model queues a database task that receives this
 * instance as its purchase callback. onBillingSuccess and onBillingError then fill the observable
 * fields that the layout binds to. The static addItems adapter draws one row per matching option
 * and routes taps to onPurchaseOptionsClicked. That handler calls the purchase repository, whose
 * results come back through onPurchasesUpdated or onPurchasesUpdatedReviewer to be recorded and
 * tracked in analytics.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.databinding.Bindable
import androidx.databinding.BindingAdapter
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.callbacks.TWXCallbackWithResult
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXPurchaseRepository
import com.allalin.articlelibrary.data.purchase.TWXRestorePurchaseRepo
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.databinding.LayoutPaywallItemBinding
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXCacheKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.viewmodel.TWXBaseFragmentViewModel
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher
import com.allalin.articlelibrary.util.analytics.TWXNewAnalyticsService

class TWXPaywallViewModel(
    project: TWXProject,
    private val collection: TWXCollection?,
    private val item: TWXContentItem?,
    paywallType: Int,
    displayRestoreButton: Boolean,
    activity: Activity,
    fragment: Fragment?,
    switcher: TWXFragmentSwitcher,
) : TWXBaseFragmentViewModel<Fragment?>(
    project, activity, fragment, switcher
), TWXIPurchaseRepository.PurchaseCallback {

    /**
     * Stays null until onBillingSuccess sets it, which addItems treats as nothing to draw.
     */
    var purchaseOptions = ObservableField<List<TWXNewPurchaseOption>>()
    /**
     * Holds the text of the current purchase error for the layout. Null hides the message. It is
     * set by onBillingError and by the failure branch of onPurchasesUpdated, and cleared when the
     * user cancels.
     */
    var purchaseError = ObservableField<String>()
    /**
     * True only while a restore started by onRestorePurchases is running. Its completion callback
     * sets it back to false on every outcome.
     */
    var isLoading = ObservableBoolean(false)
    /**
     * This flag and hasSubPurchases are raised only inside onBillingSuccess, as it scans the
     * option list.
     */
    var hasBuyPurchases = ObservableBoolean(false)
    var hasSubPurchases = ObservableBoolean(false)

    // ---------------------------------------------------------------------------------------------
    internal val repository: TWXIPurchaseRepository = TWXPurchaseRepository()

    /**
     * Option loading starts at construction. PaywallRoomCallback gets the project, paywall type,
     * collection, item and this view model, so results can reach the PurchaseCallback methods
     * below.
     */
    init {
        TWXDatabaseHelper.executeTask(
            activity,
            PaywallRoomCallback(
                project,
                paywallType,
                this,
                collection,
                item,
                activity,
                this,
                displayRestoreButton
            )
        )
    }

    /**
     * Opens the web view fragment (switcher index 5, tag "to_webview") on the project's privacy
     * URL, or on a fixed URL when no project is loaded.
     */
    fun goToPrivacyPolicy() {
        val project = this.project.get()
        val bundle = Bundle()
        try {
            if (project == null) {
                bundle.putString("url.webview", "https://privacy.example/privacy?app=reader")
            } else {
                bundle.putString("url.webview", project.privacyPolicyUrl)
            }
        } catch (e: Exception) {
        }
        // Navigation runs even if filling the bundle threw. The exception is swallowed, so the web
        // view may open without a URL.
        switcher.switchFragment(5, "to_webview", bundle)
    }

    fun goToSettings() {
        val bundle = Bundle()
        switcher.switchFragment(0, "to_settings", bundle)
    }

    /**
     * Null when no project is loaded, as well as when the project has no title.
     */
    @get:Bindable
    val privacyPolicyTitle: String?
        get() {
            val project = this.project.get()
            return project?.privacyPolicyButtonTitle
        }

    /**
     * Each read builds a new callback object. Store types reach repository.buyItem. Types 3 and 4
     * go down the reviewer path only when isReviewer() holds; for other users a tap on them does
     * nothing. Example: a reviewer taps a type 3 option. It is registered with
     * TWXInAppPurchasesKit, the test-purchase alert appears, and buyItemReviewer runs 2 s later.
     */
    @get:Bindable
    val onPurchaseOptionsClicked: TWXCallbackWithResult<TWXNewPurchaseOption?>
        get() = object : TWXCallbackWithResult<TWXNewPurchaseOption?> {
            override fun callback(result: TWXNewPurchaseOption?) {
                // - Check if the user purchase from the store or if it's a reviewer so we can
                // let him pass without a "real" purchase
                // - Types 3 and 4 are the not-in-store buy and subscribe options
                if ((result == null || result.type != 3) && (result == null || result.type != 4)) {
                    // - Normal purchase (IAP)
                    repository.buyItem(
                        activity, this@TWXPaywallViewModel,
                        result!!
                    )
                } else if (includePurchasesThatAreNotInStore() && isReviewer()) {
                    // Only the not-in-store buy type is registered with the in-app kit. Type 4
                    // goes straight to the alert and the delayed completion.
                    if (result!!.type == 3) {
                        TWXInAppPurchasesKit.purchaseProductWithIdentifier(
                            result.productIdentifier!!,
                            activity
                        );
                    }
                    TWXAlerter.showMessage(result.purchaseTitle, R.string.paywall_test_purchase_message, activity, ReviewerPurchaseCallback(this@TWXPaywallViewModel))
                    // - wait 2s before completing the reviewer purchase
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Runs on the main thread after 2000 ms. It is scheduled on its own, so it
                        // does not wait for the alert to be dismissed.
                        repository.buyItemReviewer(
                            activity, this@TWXPaywallViewModel,
                            result
                        )
                    }, 2000)
                }
            }
        }

    /**
     * Toggles entitlement state. With a stored token it logs the user out locally; without one it
     * switches to the login fragment (index 2). Nothing happens while no project is loaded.
     */
    fun onClickEntitlements(v: View?) {
        val project = project.get() ?: return
        if (project.hasEntitlementToken()) {
            // The token is cleared in memory first. The analytics calls and EntitlementsLogoutTask
            // then see the project already logged out.
            project.entitlementToken = null
            TWXCacheKit.clearWebCache()
            TWXLogger.info("Entitlement LOGOUT succeed")
            TWXNewAnalyticsService.getInstance(activity)!!.trackEntitlementLogout(project)
            TWXNewAnalyticsService.getInstance(activity)!!.stopSessionForProject()
            TWXDatabaseHelper.executeTask(activity, EntitlementsLogoutTask(project, this))
        } else {
            switcher.switchFragment(2, "login", null)
        }
    }

    fun onRestorePurchases() {
        // - don't restore purchases if the app is a scanned app
        if (TWXReaderSettings.isScannedApp()) {
            // Scanned apps never query the store. They always get the "no previous purchases"
            // message.
            TWXAlerter.showMessage(
                R.string.restore_previous_purchases, R.string.no_previous_purchases, activity, null
            )
            return
        }

        // Turned on before the restore starts; the completion callback below turns it off.
        isLoading.set(true)
        val callback: TWXCallbackCompletion = object : TWXCallbackCompletion {
            // The result follows a string contract. Null means success, the fixed sentence means
            // nothing was found, and any other string must be a numeric billing code. Example: "3"
            // parses to BILLING_UNAVAILABLE and shows that message.
            override fun complete(success: String?) {
                isLoading.set(false)
                if (success != null) {
                    // - No purchases to restore: show a message that no purchases were found
                    if (success.equals("No previous purchases were restored", ignoreCase = true)) {
                        TWXAlerter.showMessage(
                            R.string.restore_previous_purchases,
                            R.string.no_previous_purchases,
                            activity,
                            null
                        )
                    } else {
                        val message: String? = getErrorMessage(success.toInt())
                        TWXLogger.error(message)
                        // Dismissing the error closes the activity through TWXActivityKit with
                        // result code 1.
                        TWXAlerter.showError(message, activity, object : TWXCallback {
                            override fun callback() {
                                // - finish the activity once the error is dismissed
                                TWXActivityKit.finishWithMessage(
                                    1,
                                    activity
                                )
                            }
                        })
                    }
                } else {
                    // - Item was successfully restored
                    val analyticsService: TWXNewAnalyticsService? =
                        TWXNewAnalyticsService.getInstance(activity)
                    if (analyticsService != null) {
                        // Analytics receives the current item, which may be null, together with
                        // the project.
                        val project = project.get() as TWXProject
                        analyticsService.trackPurchaseRestore(project, item)
                    }
                }
            }
        }
        // Starts the restore with the callback above. It reads the project at call time, so a
        // project must already be loaded.
        TWXRestorePurchaseRepo(callback, project.get() as TWXProject, activity).start()
    }

    /**
     * Picks the logout title when a token exists and the login title otherwise. Empty strings
     * count as missing. Example: with a token and a logout title of "", the result is null.
     */
    @get:Bindable
    val entitlementsTitle: String?
        get() {
            var title: String? = null
            val project = project.get()
            if (project != null && project.supportsEntitlements()) {
                val hasEntitlement = project.hasEntitlementToken()
                if (hasEntitlement) {
                    if (project.entitlementsLogoutTitle != null && project.entitlementsLogoutTitle!!.length != 0) {
                        title = project.entitlementsLogoutTitle
                    }
                } else {
                    if (project.entitlementsLoginTitle != null && project.entitlementsLoginTitle!!.length != 0) {
                        title = project.entitlementsLoginTitle
                    }
                }
            }
            return title
        }

    /**
     * Uses the same selection as entitlementsTitle but with the description fields, so it also
     * falls back to null for empty or unsupported cases.
     */
    @get:Bindable
    val entitlementsDescription: String?
        get() {
            var description: String? = null
            val project = project.get()
            if (project != null && project.supportsEntitlements()) {
                val hasEntitlement = project.hasEntitlementToken()
                if (hasEntitlement) {
                    if (project.entitlementsLogoutDescription != null && project.entitlementsLogoutDescription!!.length != 0) {
                        description = project.entitlementsLogoutDescription
                    }
                } else {
                    if (project.entitlementsLoginDescription != null && project.entitlementsLoginDescription!!.length != 0) {
                        description = project.entitlementsLoginDescription
                    }
                }
            }
            return description
        }

    override fun onPurchasesUpdated(
        responseCode: Int,
        purchases: List<Purchase?>?,
        option: TWXNewPurchaseOption
    ) {
        when (responseCode) {
            // OK (0) and ITEM_ALREADY_OWNED (7) both count as a successful purchase, so an owned
            // item is recorded again rather than reported as an error.
            0, 7 -> {
                if (responseCode == 7) TWXLogger.info(
                    "Item already owned. Purchase code: $responseCode"
                )

                // - User has bought the item
                repository.itemWasBought(
                    activity,
                    purchases,
                    option,
                    project.get() as TWXProject
                )
                val mAnalyticsService = TWXNewAnalyticsService.getInstance(activity)
                if (mAnalyticsService != null) {
                    // - Type 0 is a subscription
                    if (option.type == 0) {
                        // Subscriptions (type 0) are tracked with their product identifier; every
                        // other type is tracked as a one-off item purchase. Both calls need a
                        // non-null collection.
                        mAnalyticsService.trackPurchaseSubscription(
                            project.get() as TWXProject, collection!!,
                            item, option.productIdentifier.toString()
                        )
                    } else {
                        mAnalyticsService.trackPurchaseItem(
                            project.get() as TWXProject,
                            collection!!, item
                        )
                    }
                }
                return
            }

            1 -> {
                TWXLogger.info("User Canceled")
                // Clears any earlier error, so cancelling a purchase leaves no message on screen.
                purchaseError.set(null)
            }

            else -> {
                // Example: code 4 (ITEM_UNAVAILABLE) becomes the formatted "item unavailable" text
                // shown through purchaseError.
                val error: String? = getErrorMessage(responseCode)
                purchaseError.set(error)
                TWXLogger.error("Purchase option not available: $responseCode")
            }
        }
    }

    override fun onPurchasesUpdatedReviewer(option: TWXNewPurchaseOption) {
        // Records the reviewer purchase from the option alone, without any store Purchase objects.
        repository.itemWasBoughtReviewer(activity, option)
    }

    override fun onBillingError(responseCode: Int) {
        val error: String? = getErrorMessage(responseCode)
        purchaseError.set(error)
    }

    /**
     * Create result option in GUI
     */
    override fun onBillingSuccess(
        options: ArrayList<TWXNewPurchaseOption>,
        displayRestoreButton: Boolean
    ) {
        // - Check if we have both a buy and subscribe purchase
        for (option in options) {

            // - first we check if we have a option of the buy (1, 3) and subscribe (0, 4) type
            if (option.type == 1 && !hasBuyPurchases.get() && displayRestoreButton) {
                // Buy and subscribe flags need displayRestoreButton to be true. Example: options
                // of type 1 then type 0 set the buy flag, then the sub flag, and the loop stops.
                hasBuyPurchases.set(true)
            } else if (option.type == 0 && !hasSubPurchases.get() && displayRestoreButton) {
                hasSubPurchases.set(true)
            } else if (option.type == 3 && !hasBuyPurchases.get()
                && includePurchasesThatAreNotInStore() && displayRestoreButton
            ) {
                hasBuyPurchases.set(true)
            } else if (option.type == 4 && !hasSubPurchases.get()
                && includePurchasesThatAreNotInStore() && displayRestoreButton
            ) {
                hasSubPurchases.set(true)
            } else {
                hasSubPurchases.set(false)
            }

            // - Stop once both types were found
            if (hasBuyPurchases.get() && hasSubPurchases.get()) break
        }
        // The options are published after the flag scan. Each addItems binding then filters this
        // full list by its own purchase type.
        purchaseOptions.set(options)
    }

    /**
     * Parse the response code of Google and translate it into an error string
     */
    private fun getErrorMessage(responseCode: Int): String? {
        // Null means "show nothing": OK, USER_CANCELED, ITEM_ALREADY_OWNED, and
        // SERVICE_DISCONNECTED for reviewers only. An unknown code is formatted as its number into
        // purchase_error.
        when (responseCode) {
            // Any other user sees the service-disconnected text wrapped in the generic
            // purchase_error format.
            BillingResponseCode.SERVICE_DISCONNECTED -> return if (isReviewer()) null else getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_service_disconnected)
            )

            BillingResponseCode.SERVICE_UNAVAILABLE -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_service_unavailable)
            )

            BillingResponseCode.BILLING_UNAVAILABLE -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_billing_unavailable)
            )

            BillingResponseCode.ITEM_UNAVAILABLE -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_item_unavailable)
            )

            BillingResponseCode.ITEM_ALREADY_OWNED -> return null
            BillingResponseCode.ITEM_NOT_OWNED -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_item_not_owned)
            )

            BillingResponseCode.FEATURE_NOT_SUPPORTED -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_feature_not_supported)
            )

            BillingResponseCode.OK -> return null
            // DEVELOPER_ERROR and ERROR share the same generic text.
            BillingResponseCode.DEVELOPER_ERROR -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_error)
            )

            BillingResponseCode.ERROR -> return getString(
                R.string.purchase_error,
                getString(R.string.purchase_error_error)
            )

            BillingResponseCode.USER_CANCELED -> return null
            else -> return getString(R.string.purchase_error, responseCode)
        }
    }

    /**
     * Whether purchases that are not in the store are included
     */
    internal fun includePurchasesThatAreNotInStore(): Boolean {
        // Returns true unconditionally. Not-in-store options are therefore limited only by the
        // reviewer check on tap and by displayRestoreButton in onBillingSuccess.
        return true
    }

    // ---------------------------------------------------------------------------------------------
    companion object {
        /**
         * Data binding calls this for LinearLayouts that set these three attributes. Each call
         * adds views for the options whose type matches purchaseType.
         */
        @BindingAdapter(value = ["items", "onItemClicked", "purchaseType"])
        @JvmStatic
        fun addItems(
            linearLayout: LinearLayout,
            purchaseOptions: List<TWXNewPurchaseOption>?,
            onItemClicked: TWXCallbackWithResult<TWXNewPurchaseOption>?,
            purchaseType: String
        ) {
            // Nothing is drawn until onBillingSuccess has published the options.
            if (purchaseOptions == null) return
            // An unrecognised purchaseType keeps -1, which matches no option unless an option's
            // type is -1.
            var optionType = -1
            when (purchaseType) {
                "buy" -> optionType = 1
                "subscribe" -> optionType = 0
                "not-in-store-buy" -> optionType = 3
                "not-in-store-subscribe" -> optionType =
                    4
            }
            for (option in purchaseOptions) {
                if (option.type == optionType) {
                    // The row is inflated against the layout for its layout params but not
                    // attached. It is added explicitly below, once its option and click listener
                    // are set.
                    val binding = LayoutPaywallItemBinding.inflate(
                        LayoutInflater.from(linearLayout.context), linearLayout, false
                    )
                    binding.purchaseOption = option
                    // A tap passes the row's own option to the callback. With a null callback the
                    // row is drawn but does nothing when tapped.
                    binding.root.setOnClickListener {
                        if (onItemClicked != null) {
                            onItemClicked.callback(option)
                        }
                    }
                    linearLayout.addView(binding.root)
                }
            }
        }
    }
}
