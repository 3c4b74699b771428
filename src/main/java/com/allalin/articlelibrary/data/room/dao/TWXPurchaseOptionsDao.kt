/*
 * Reads a project's purchase options in rowid order and saves them; an option with the same
 * project and product replaces the stored one.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption

@Dao
interface TWXPurchaseOptionsDao {
    @Query("SELECT * FROM purchase_options WHERE projectId = :projectId COLLATE NOCASE ORDER BY rowid")
    fun getByProjectId(projectId: String?): List<TWXNewPurchaseOption>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(vararg options: TWXNewPurchaseOption)
}
