/*
 * A stored project: its title, entitlement server and login texts, token and privacy policy link.
 */
package com.allalin.articlelibrary.data.room.models

import android.content.Context
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.File

@Entity(tableName = "projects")
data class TWXProject(
    @PrimaryKey var id: String,
    var title: String? = null,
    var entitlementToken: String? = null,
    var entitlementsServerUrl: String? = null,
    var entitlementsLoginTitle: String? = null,
    var entitlementsLogoutTitle: String? = null,
    var entitlementsLoginDescription: String? = null,
    var entitlementsLogoutDescription: String? = null,
    var privacyPolicyUrl: String? = null,
    var privacyPolicyButtonTitle: String? = null,
) {
    /**
     * Null and empty count alike, so a token of "" means none.
     */
    fun hasEntitlementToken() = !entitlementToken.isNullOrEmpty()

    fun supportsEntitlements() = !entitlementsServerUrl.isNullOrEmpty()

    /**
     * Example: id "p1" gives filesDir/advanced-filter-p1.log; hasAdvancedFilterLog checks whether
     * that file exists.
     */
    fun getAdvancedFilterLogPath(context: Context): String = File(context.filesDir, "advanced-filter-$id.log").path

    fun hasAdvancedFilterLog(context: Context) = File(getAdvancedFilterLogPath(context)).exists()
}
