/*
 * Works as a two-step database task: executeQuery reads and filters the project's purchase
 * options, and onResult gets that list back, copies it and opens a billing connection. Only when
 * the store reports OK does the callback get the options, together with the restore flag passed
 * in. Otherwise it gets the store's response code and no options.
 */
package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import android.app.Activity
import com.allalin.articlelibrary.data.purchase.TWXIPurchaseRepository
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * Reads the project's purchase options (for paywall type 2 only the subscriptions, types 0 and 4)
 * and connects the store, then hands the options to the paywall, or the store's error.
 */
class PaywallRoomCallback(
    private val project: TWXProject,
    private val paywallType: Int,
    private val callback: TWXIPurchaseRepository.PurchaseCallback,
    collection: TWXCollection?,
    item: TWXContentItem?,
    private val activity: Activity,
    private val viewModel: TWXPaywallViewModel,
    private val displayRestoreButton: Boolean
) : RoomCallback<List<TWXNewPurchaseOption>> {

    /**
     * Example: on paywall type 2, without the options that are not in the store, types 0, 1, 3 and
     * 4 keep only 0; on type 1, with those options included, all four stay.
     */
    override fun executeQuery(database: TWXDatabase): List<TWXNewPurchaseOption> =
        database.purchaseOptionsDao().getByProjectId(project.id).filter {
            (paywallType != 2 || it.type == 0 || it.type == 4) &&
                (viewModel.includePurchasesThatAreNotInStore() || (it.type != 3 && it.type != 4))
        }

    override fun onResult(result: Any?) {
        // The cast holds because this result is the list that executeQuery returned.
        @Suppress("UNCHECKED_CAST")
        val options = ArrayList(result as List<TWXNewPurchaseOption>)
        BillingClient(activity) { _, _ -> }.startConnection { connection ->
            if (connection.responseCode == BillingResponseCode.OK) {
                callback.onBillingSuccess(options, displayRestoreButton)
            } else {
                callback.onBillingError(connection.responseCode)
            }
        }
    }
}
