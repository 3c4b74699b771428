/*
 * Buys paywall options through the Play Billing client and records them on this device. buyItem
 * connects a new client and launches the store's flow for the option's product. The flow's updates
 * and a failed connection both reach onPurchasesUpdated with the same option. itemWasBought and
 * itemWasBoughtReviewer write each product into TWXInAppPurchasesKit, then close the activity with
 * message 3.
 */
package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.Purchase

/** Buys through the store; a bought item is recorded on this device and the paywall closes with message 3. */
class TWXPurchaseRepository : TWXIPurchaseRepository {

    override fun buyItem(activity: Activity, callback: TWXIPurchaseRepository.PurchaseCallback, option: TWXNewPurchaseOption) {
        val client = BillingClient(activity) { result, purchases ->
            callback.onPurchasesUpdated(result.responseCode, purchases, option)
        }
        client.startConnection { connection ->
            if (connection.responseCode == BillingResponseCode.OK) {
                client.launchBillingFlow(activity, option.productIdentifier)
            } else {
                // A connection that fails reports its response code with no purchases, so the
                // paywall handles both outcomes in one callback.
                callback.onPurchasesUpdated(connection.responseCode, null, option)
            }
        }
    }

    override fun buyItemReviewer(activity: Activity, callback: TWXIPurchaseRepository.PurchaseCallback, option: TWXNewPurchaseOption) {
        callback.onPurchasesUpdatedReviewer(option)
    }

    /** Records the purchases' products; an item already owned comes without them, so the option's product stands for it. */
    override fun itemWasBought(activity: Activity, purchases: List<Purchase?>?, option: TWXNewPurchaseOption, project: TWXProject) {
        // Example: purchases [null, one with products a and b] record a and b. Null, an empty list
        // or purchases with no products record the option's product.
        val products = purchases?.filterNotNull()?.flatMap { it.products }
        (if (products.isNullOrEmpty()) listOf(option.productIdentifier) else products)
            .forEach { TWXInAppPurchasesKit.purchaseProductWithIdentifier(it, activity) }
        TWXActivityKit.finishWithMessage(3, activity)
    }

    override fun itemWasBoughtReviewer(activity: Activity, option: TWXNewPurchaseOption) {
        TWXInAppPurchasesKit.purchaseProductWithIdentifier(option.productIdentifier, activity)
        TWXActivityKit.finishWithMessage(3, activity)
    }
}
