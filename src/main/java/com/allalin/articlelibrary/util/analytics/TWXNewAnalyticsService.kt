/*
 * Keeps one process-wide analytics service whose flag starts from the stored preference and can be
 * switched while running. Each public track method builds an event string from the ids it is given
 * and hands it to track, which logs it only while the flag is on.
 */
package com.allalin.articlelibrary.util.analytics

import android.content.Context
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.core.TWXLogger

/** The settings screen's name for the same service. */
typealias TWXAnalyticsService = TWXNewAnalyticsService

/**
 * The reader's analytics. The analytics backend is not part of this source: events go to the
 * log, and only while analytics is on.
 */
class TWXNewAnalyticsService private constructor(private var enabled: Boolean) {

    /**
     * Changes only this instance's flag; no preference is written here.
     */
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun trackEntitlementLogout(project: TWXProject) = track("entitlement logout, project ${project.id}")

    fun stopSessionForProject() = track("session stopped")

    /**
     * A null item shows as "item null" in the event, through string templating.
     */
    fun trackPurchaseRestore(project: TWXProject, item: TWXContentItem?) = track("restore, project ${project.id}, item ${item?.id}")

    fun trackPurchaseSubscription(project: TWXProject, collection: TWXCollection, item: TWXContentItem?, productIdentifier: String) =
        track("subscription $productIdentifier, project ${project.id}, collection ${collection.id}, item ${item?.id}")

    fun trackPurchaseItem(project: TWXProject, collection: TWXCollection, item: TWXContentItem?) =
        track("purchase, project ${project.id}, collection ${collection.id}, item ${item?.id}")

    private fun track(event: String) {
        if (enabled) TWXLogger.info("Analytics: $event")
    }

    companion object {
        /**
         * Built on the first getInstance call, so the preference is read only once; after that
         * only setAnalyticsCollectionEnabled changes the flag.
         */
        private var instance: TWXNewAnalyticsService? = null

        /**
         * Synchronized so that two first callers cannot each build an instance.
         */
        @Synchronized
        fun getInstance(context: Context): TWXNewAnalyticsService? {
            if (instance == null) instance = TWXNewAnalyticsService(TWXPreferences.sendAnalyticsData(context))
            return instance
        }
    }
}
