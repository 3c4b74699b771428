package com.allalin.articlelibrary.data.userSettings

import android.content.Context
import android.content.SharedPreferences
import com.allalin.articlelibrary.R
import java.util.UUID

/** The reader's settings on this device. */
object TWXPreferences {
    const val API_BASE_URL = "apiBaseUrl"
    private const val SEND_ANALYTICS_DATA = "sendAnalyticsData"
    private const val PUSH_NOTIFICATION_TOKEN = "pushNotificationToken"
    private const val DEVICE_ID = "deviceId"

    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.allalin.articlelibrary.preferences", Context.MODE_PRIVATE)

    fun sendAnalyticsData(context: Context) = preferences(context).getBoolean(SEND_ANALYTICS_DATA, true)

    fun setSendAnalyticsData(enabled: Boolean, context: Context) {
        preferences(context).edit().putBoolean(SEND_ANALYTICS_DATA, enabled).apply()
    }

    /** The token of this device for push notifications, once the push service gave one. */
    fun pushNotificationToken(context: Context): String? = preferences(context).getString(PUSH_NOTIFICATION_TOKEN, null)

    /** The API server: the setting [API_BASE_URL], else the app's default. */
    fun apiBaseUrl(context: Context): String =
        preferences(context).getString(API_BASE_URL, null) ?: context.getString(R.string.api_base_url)

    /** This installation's id, made on first use. */
    fun deviceId(context: Context): String = preferences(context).getString(DEVICE_ID, null)
        ?: UUID.randomUUID().toString().also { preferences(context).edit().putString(DEVICE_ID, it).apply() }
}
