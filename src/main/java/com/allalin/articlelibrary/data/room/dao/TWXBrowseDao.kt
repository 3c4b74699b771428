package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation

@Dao
interface TWXBrowseDao {
    /** The items shown in the collection, in their order. */
    @Transaction
    @Query("SELECT * FROM content_items WHERE collectionId = :collectionId COLLATE NOCASE ORDER BY rowid")
    fun getItems(collectionId: String?): List<TWXContentItemWithRelation>?

    /** The items that open the collection. */
    @Transaction
    @Query("SELECT * FROM content_items WHERE targetCollectionId = :collectionId COLLATE NOCASE ORDER BY rowid")
    fun getContentItemWithRelation(collectionId: String?): List<TWXContentItemWithRelation>?
}
