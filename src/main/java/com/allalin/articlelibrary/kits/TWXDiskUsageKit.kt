/*
 * Measures the app's storage off the main thread and completes with one text line per folder.
 */
package com.allalin.articlelibrary.kits

import android.app.Activity
import android.text.format.Formatter
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

object TWXDiskUsageKit {
    /** Completes, on the main thread, with the sizes of the app's files, cache and databases. */
    fun diskUsageInfo(activity: Activity, completion: TWXCallbackCompletion) {
        CoroutineScope(Dispatchers.IO).launch {
            // The databases folder is the parent of the database file's path.
            val folders = listOf(
                "Files" to activity.filesDir,
                "Cache" to activity.cacheDir,
                "Databases" to File(TWXDatabaseHelper.getDatabasePath(activity)).parentFile
            )
            // walk goes into subfolders, and only files add their length; a null folder counts 0.
            // Example lines: "Files: 1.2 MB", "Cache: 300 kB", "Databases: 48 kB".
            val info = folders.joinToString("\n") { (name, folder) ->
                val size = folder?.walk()?.filter { it.isFile }?.sumOf { it.length() } ?: 0
                name + ": " + Formatter.formatShortFileSize(activity, size)
            }
            withContext(Dispatchers.Main) { completion.complete(info) }
        }
    }
}
