package com.allalin.articlelibrary.data.purchase.models

import androidx.room.Entity

/** A product of the project's paywall; [type] 0 subscribe, 1 buy, 3 and 4 the same not in the store. */
@Entity(tableName = "purchase_options", primaryKeys = ["projectId", "productIdentifier"])
data class TWXNewPurchaseOption(
    var projectId: String,
    var productIdentifier: String,
    var type: Int,
    var purchaseTitle: String,
)
