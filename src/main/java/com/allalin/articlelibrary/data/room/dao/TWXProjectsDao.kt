/*
 * Reads and saves projects. getFirst takes the lowest rowid, and save with REPLACE deletes and
 * reinserts a project with the same id.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXProject

@Dao
interface TWXProjectsDao {
    @Query("SELECT * FROM projects WHERE id = :id COLLATE NOCASE")
    fun getProjectById(id: String?): TWXProject?

    @Query("SELECT * FROM projects ORDER BY rowid LIMIT 1")
    fun getFirst(): TWXProject?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg projects: TWXProject)
}
