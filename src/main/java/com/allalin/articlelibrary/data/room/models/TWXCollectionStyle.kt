package com.allalin.articlelibrary.data.room.models

/** How a collection lays out its cells: the columns and the dp between them. */
data class TWXCollectionStyle(
    var numberOfColumns: Int = 1,
    var spacingVertical: Int = 0,
)
