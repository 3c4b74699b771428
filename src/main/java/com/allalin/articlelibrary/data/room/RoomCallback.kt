package com.allalin.articlelibrary.data.room

/** A query run by [TWXDatabaseHelper.executeTask] off the main thread, its result then handed to [onResult] on it. */
interface RoomCallback<T> {
    fun executeQuery(database: TWXDatabase): T?

    fun onResult(result: Any?)
}
