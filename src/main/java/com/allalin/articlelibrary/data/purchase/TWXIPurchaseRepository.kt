/*
 * Lets a paywall buy an option and record it. The buy methods start a purchase and answer through
 * PurchaseCallback, which carries the option back with each outcome. The itemWasBought methods
 * record what was bought, and the Reviewer pair works without the store.
 */
package com.allalin.articlelibrary.data.purchase

import android.app.Activity
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.android.billingclient.api.Purchase

/** Buying a paywall's options: in the store, or simulated for a store's reviewer. */
interface TWXIPurchaseRepository {
    /** What the paywall hears of the store. */
    interface PurchaseCallback {
        /**
         * responseCode is the store's billing response code; purchases may be null.
         */
        fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase?>?, option: TWXNewPurchaseOption)

        fun onPurchasesUpdatedReviewer(option: TWXNewPurchaseOption)

        fun onBillingError(responseCode: Int)

        fun onBillingSuccess(options: ArrayList<TWXNewPurchaseOption>, displayRestoreButton: Boolean)
    }

    fun buyItem(activity: Activity, callback: PurchaseCallback, option: TWXNewPurchaseOption)

    fun buyItemReviewer(activity: Activity, callback: PurchaseCallback, option: TWXNewPurchaseOption)

    fun itemWasBought(activity: Activity, purchases: List<Purchase?>?, option: TWXNewPurchaseOption, project: TWXProject)

    fun itemWasBoughtReviewer(activity: Activity, option: TWXNewPurchaseOption)
}
