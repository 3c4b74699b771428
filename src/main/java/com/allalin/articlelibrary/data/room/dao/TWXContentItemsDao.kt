/*
 * Reads and saves content items by id, by the collection they show in or by the one they open,
 * within a project and matching without case.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXContentItem

@Dao
interface TWXContentItemsDao {
    /**
     * A null argument matches no row, since "= NULL" is never true in SQL; save replaces an item
     * with the same id.
     */
    @Query("SELECT * FROM content_items WHERE id = :id COLLATE NOCASE")
    fun getById(id: String?): TWXContentItem?

    @Query("SELECT * FROM content_items WHERE projectId = :projectId COLLATE NOCASE AND targetCollectionId = :targetCollectionId COLLATE NOCASE")
    fun getByTargetCollectionId(projectId: String?, targetCollectionId: String?): List<TWXContentItem>?

    @Query("SELECT * FROM content_items WHERE projectId = :projectId COLLATE NOCASE AND collectionId = :collectionId COLLATE NOCASE")
    fun getAllFromCollectionId(projectId: String?, collectionId: String?): List<TWXContentItem>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg items: TWXContentItem)
}
