/*
 * Reads and saves collections, matching ids and project ids without case, so "AB" finds "ab".
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXCollection

@Dao
interface TWXCollectionsDao {
    /**
     * getRoot takes one root collection of the project, by LIMIT 1; save replaces a row with the
     * same id.
     */
    @Query("SELECT * FROM collections WHERE id = :id COLLATE NOCASE")
    fun getById(id: String?): TWXCollection?

    @Query("SELECT * FROM collections")
    fun getAll(): List<TWXCollection>?

    @Query("SELECT * FROM collections WHERE projectId = :projectId COLLATE NOCASE AND root LIMIT 1")
    fun getRoot(projectId: String?): TWXCollection?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg collections: TWXCollection)
}
