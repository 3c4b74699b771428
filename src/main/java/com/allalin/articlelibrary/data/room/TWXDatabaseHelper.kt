package com.allalin.articlelibrary.data.room

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object TWXDatabaseHelper {
    private const val DATABASE_NAME = "twx_reader.db"

    /** The one thread that works on the database, so tasks run in the order they were given. */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var database: TWXDatabase? = null
    private var application: Context? = null

    /** The app's one database, opened on first use. */
    @Synchronized
    fun getDatabase(context: Context): TWXDatabase {
        if (database == null || application !== context.applicationContext) {
            application = context.applicationContext
            database = Room.databaseBuilder(context.applicationContext, TWXDatabase::class.java, DATABASE_NAME).build()
        }
        return database!!
    }

    fun executeTask(context: Context, callback: RoomCallback<*>) {
        val database = getDatabase(context)
        executor.execute {
            val result = callback.executeQuery(database)
            mainHandler.post { callback.onResult(result) }
        }
    }

    fun executeTask(context: Context, task: RoomExecutor) {
        val database = getDatabase(context)
        executor.execute { task.execute(database) }
    }

    /** Whether the project offers anything to buy; runs on the caller's thread, off the main one. */
    fun hasPurchases(context: Context, projectId: String?) =
        getDatabase(context).purchaseOptionsDao().getByProjectId(projectId).isNotEmpty()

    fun getDatabasePath(context: Context): String = context.getDatabasePath(DATABASE_NAME).path

    /** The project's search database file; nothing in this source creates it. */
    fun getSearchDBPath(context: Context, projectId: String?): File = context.getDatabasePath("search-$projectId.db")
}
