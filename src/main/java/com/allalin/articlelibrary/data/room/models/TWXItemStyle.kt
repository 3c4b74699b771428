/*
 * A stored cell style, known by its id, whose cellHeight in dp serves TWXIStyle.
 */
package com.allalin.articlelibrary.data.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle

@Entity(tableName = "item_styles")
data class TWXItemStyle(
    @PrimaryKey var id: String,
    override var cellHeight: Int = 0,
) : TWXIStyle
