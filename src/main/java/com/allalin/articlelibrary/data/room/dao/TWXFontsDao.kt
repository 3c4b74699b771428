/*
 * Reads every stored font; an empty table gives an empty list.
 */
package com.allalin.articlelibrary.data.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.allalin.articlelibrary.data.room.models.TWXFont

@Dao
interface TWXFontsDao {
    @Query("SELECT * FROM fonts")
    fun getAll(): List<TWXFont>
}
