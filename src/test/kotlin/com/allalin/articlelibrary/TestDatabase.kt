package com.allalin.articlelibrary

import android.os.Looper
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.Callable

/** Runs [block] on the database thread, where Room allows queries, and waits for it. */
fun <T> onDatabase(block: (TWXDatabase) -> T): T = TWXDatabaseHelper.executor.submit(
    Callable { block(TWXDatabaseHelper.getDatabase(RuntimeEnvironment.getApplication())) }
).get()

/** Waits until the database thread and the main looper have nothing left to run. */
fun settle() = repeat(4) {
    TWXDatabaseHelper.executor.submit {}.get()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Settles until [done], for work on other threads (the network, coroutines); fails after 10 s. */
fun until(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end)
        Thread.sleep(10)
        settle()
    }
}
