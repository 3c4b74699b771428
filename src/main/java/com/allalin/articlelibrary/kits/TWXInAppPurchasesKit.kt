package com.allalin.articlelibrary.kits

import android.content.Context

/** The products bought in the store, recorded on this device. */
object TWXInAppPurchasesKit {
    const val PURCHASES = "com.allalin.articlelibrary.purchases"
    const val SIMULATE_IN_APP_PURCHASES = "simulateInAppPurchases"

    private fun purchases(context: Context) = context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE)

    fun purchaseProductWithIdentifier(productIdentifier: String, context: Context) {
        purchases(context).edit().putBoolean(productIdentifier, true).apply()
    }

    fun isProductPurchased(productIdentifier: String?, context: Context): Boolean =
        productIdentifier != null && purchases(context).getBoolean(productIdentifier, false)

    /** Whether purchases are simulated on this device, as for a store's reviewer. */
    fun shouldSimulateInAppPurchases(context: Context) = purchases(context).getBoolean(SIMULATE_IN_APP_PURCHASES, false)
}
