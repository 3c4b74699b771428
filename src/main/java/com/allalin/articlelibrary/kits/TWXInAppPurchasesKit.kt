package com.allalin.articlelibrary.kits

import android.content.Context

/** The products bought in the store, recorded on this device. */
object TWXInAppPurchasesKit {
    private const val PURCHASES = "com.allalin.articlelibrary.purchases"

    fun purchaseProductWithIdentifier(productIdentifier: String, context: Context) {
        context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE).edit().putBoolean(productIdentifier, true).apply()
    }

    fun isProductPurchased(productIdentifier: String?, context: Context): Boolean =
        productIdentifier != null && context.getSharedPreferences(PURCHASES, Context.MODE_PRIVATE).getBoolean(productIdentifier, false)
}
