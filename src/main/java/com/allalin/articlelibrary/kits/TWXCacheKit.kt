package com.allalin.articlelibrary.kits

import android.app.Activity
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TWXCacheKit {
    /** Forgets what web pages stored: their storage and cookies. */
    fun clearWebCache() {
        WebStorage.getInstance().deleteAllData()
        CookieManager.getInstance().removeAllCookies(null)
    }

    /** Empties the app's cache folder off the main thread, then calls back on it. */
    fun fullCleanupCache(activity: Activity, callback: TWXCallback) {
        CoroutineScope(Dispatchers.IO).launch {
            activity.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
            withContext(Dispatchers.Main) { callback.callback() }
        }
    }
}
