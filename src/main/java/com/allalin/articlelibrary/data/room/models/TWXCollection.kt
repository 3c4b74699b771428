/*
 * A stored collection with its embedded layout style. Whether it is bought comes from the device's
 * purchase record, not from the row. isPurchased needs a context, throws on null and is false for
 * a null product.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit

@Entity(tableName = "collections")
data class TWXCollection(
    @PrimaryKey var id: String,
    var projectId: String? = null,
    var root: Boolean = false,
    var free: Boolean? = null,
    /** The store product that unlocks this collection. */
    var productIdentifier: String? = null,
    var isOffline: Boolean = false,
    var publishedOn: Int? = null,
    var createdOn: Int? = null,
    @Embedded var style: TWXCollectionStyle = TWXCollectionStyle(),
) {
    @Ignore
    fun isRoot() = root

    @Ignore
    fun isFree(): Boolean? = free

    fun isPurchased(context: Context?) = TWXInAppPurchasesKit.isProductPurchased(productIdentifier, context!!)
}
