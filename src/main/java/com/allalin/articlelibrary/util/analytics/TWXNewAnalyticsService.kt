package com.allalin.articlelibrary.util.analytics

import android.content.Context
import com.allalin.articlelibrary.data.userSettings.TWXPreferences
import com.allalin.articlelibrary.kits.core.TWXLogger

/** The settings screen's name for the same service. */
typealias TWXAnalyticsService = TWXNewAnalyticsService

/**
 * The reader's analytics. The analytics backend is not part of this source: events go to the
 * log, and only while analytics is on.
 */
class TWXNewAnalyticsService private constructor(private var enabled: Boolean) {

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    private fun track(event: String) {
        if (enabled) TWXLogger.info("Analytics: $event")
    }

    companion object {
        private var instance: TWXNewAnalyticsService? = null

        @Synchronized
        fun getInstance(context: Context): TWXNewAnalyticsService? {
            if (instance == null) instance = TWXNewAnalyticsService(TWXPreferences.sendAnalyticsData(context))
            return instance
        }
    }
}
