package com.allalin.articlelibrary.data.room

/** Work on the database run by [TWXDatabaseHelper.executeTask] off the main thread. */
interface RoomExecutor {
    fun execute(database: TWXDatabase?)
}
