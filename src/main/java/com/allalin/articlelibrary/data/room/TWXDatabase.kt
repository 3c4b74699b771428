/*
 * Declares the reader's Room database: six tables, for projects, collections, content items, item
 * styles, fonts and purchase options, and one DAO per query group. Room writes the implementation,
 * and TWXDatabaseHelper builds and keeps the instance.
 */
package com.allalin.articlelibrary.data.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption
import com.allalin.articlelibrary.data.room.dao.TWXBrowseDao
import com.allalin.articlelibrary.data.room.dao.TWXCollectionsDao
import com.allalin.articlelibrary.data.room.dao.TWXContentItemsDao
import com.allalin.articlelibrary.data.room.dao.TWXFontsDao
import com.allalin.articlelibrary.data.room.dao.TWXProjectsDao
import com.allalin.articlelibrary.data.room.dao.TWXPurchaseOptionsDao
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXFont
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject

/**
 * Version 1 with no exported schema: changing any entity needs a higher version and a migration,
 * or Room fails when it opens an existing file.
 */
@Database(
    entities = [TWXProject::class, TWXCollection::class, TWXContentItem::class, TWXItemStyle::class,
        TWXFont::class, TWXNewPurchaseOption::class],
    version = 1,
    exportSchema = false
)
abstract class TWXDatabase : RoomDatabase() {
    abstract fun projectsDao(): TWXProjectsDao
    abstract fun collectionsDao(): TWXCollectionsDao
    abstract fun itemDao(): TWXContentItemsDao
    abstract fun browseDao(): TWXBrowseDao
    abstract fun fontsDao(): TWXFontsDao
    abstract fun purchaseOptionsDao(): TWXPurchaseOptionsDao
}
