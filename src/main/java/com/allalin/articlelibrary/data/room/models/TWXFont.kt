/*
 * A stored font, known by its id alone.
 */
package com.allalin.articlelibrary.data.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "fonts")
data class TWXFont(
    @PrimaryKey var id: String,
)
