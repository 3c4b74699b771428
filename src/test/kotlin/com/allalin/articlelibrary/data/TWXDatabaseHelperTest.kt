/*
 * Checks that TWXDatabaseHelper.executeTask runs a RoomCallback's query on one thread and delivers
 * the result on the main looper's thread, and that browseDao returns content items together with
 * their linked collections and item style. Rows are written synchronously through onDatabase
 * first. The task is then queued, and settle() lets both the background query and the main-thread
 * delivery finish before anything is asserted.
 */
package com.allalin.articlelibrary.data

import android.os.Looper
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.onDatabase
import com.allalin.articlelibrary.settle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TWXDatabaseHelperTest {
    @Test
    fun queriesRunOffTheMainThreadWithTheirRelations() {
        val style = TWXItemStyle("wide", 120)
        onDatabase {
            it.collectionsDao().save(TWXCollection("home", "p", root = true), TWXCollection("news", "p"))
            // The raw row ('wide', 120) must equal `style` above, because the last relation check
            // compares the loaded item style against it.
            it.openHelper.writableDatabase.execSQL("INSERT INTO item_styles VALUES ('wide', 120)")
            // Item "a" links to collection "news" through targetCollectionId and to style "wide".
            // Item "b" links to neither, so its relation lists are expected to come back empty
            // rather than null.
            it.itemDao().save(
                TWXContentItem("a", "p", "News", collectionId = "home", targetCollectionId = "news", itemStyleId = "wide"),
                TWXContentItem("b", "p", "Note", collectionId = "home"),
            )
        }
        var queryThread: Thread? = null
        var resultThread: Thread? = null
        var items: List<TWXContentItemWithRelation>? = null
        TWXDatabaseHelper.executeTask(RuntimeEnvironment.getApplication(), object : RoomCallback<List<TWXContentItemWithRelation>> {
            override fun executeQuery(database: TWXDatabase): List<TWXContentItemWithRelation>? {
                queryThread = Thread.currentThread()
                // The collection was saved as "home" but is queried as "HOME". The assertions
                // expect both items back, so this test relies on the lookup matching without
                // regard to case.
                return database.browseDao().getItems("HOME")
            }

            @Suppress("UNCHECKED_CAST")
            override fun onResult(result: Any?) {
                resultThread = Thread.currentThread()
                // onResult receives Any?, so the list type has to be restored with an unchecked
                // cast.
                items = result as List<TWXContentItemWithRelation>
            }
        })
        // Without this wait, resultThread and items would still be null when the assertions run.
        settle()
        assertEquals(Looper.getMainLooper().thread, resultThread)
        // The query thread must differ from the result thread, which proves the query did not run
        // on the main thread.
        assertEquals(false, queryThread == resultThread)
        assertEquals(listOf("a", "b"), items!!.map { it.item!!.id })
        assertEquals(listOf("news"), items!![0].collections!!.map { it.id })
        assertEquals(listOf(style), items!![0].itemStyle)
        assertEquals(emptyList<TWXCollection>(), items!![1].collections)

        // Looks items up by the collection they open: "a" is the only item whose
        // targetCollectionId is "news".
        val openers = onDatabase { it.browseDao().getContentItemWithRelation("news") }!!
        assertEquals(listOf("a"), openers.map { it.item!!.id })
    }
}
