package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * Asks the store for the purchases made before and records each product as bought. Completes
 * with null when some were restored, "No previous purchases were restored" when there are none,
 * or the store's response code as text.
 */
class TWXRestorePurchaseRepo(
    private val callback: TWXCallbackCompletion,
    project: TWXProject,
    private val activity: Activity
) {
    fun start() {
        val client = BillingClient(activity) { _, _ -> }
        client.startConnection { connection ->
            if (connection.responseCode != BillingResponseCode.OK) {
                callback.complete(connection.responseCode.toString())
                return@startConnection
            }
            client.queryPurchases { result, purchases ->
                when {
                    result.responseCode != BillingResponseCode.OK -> callback.complete(result.responseCode.toString())
                    purchases.isEmpty() -> callback.complete("No previous purchases were restored")
                    else -> {
                        purchases.flatMap { it.products }
                            .forEach { TWXInAppPurchasesKit.purchaseProductWithIdentifier(it, activity) }
                        callback.complete(null)
                    }
                }
            }
        }
    }
}
