package com.allalin.articlelibrary.data.room.models

import androidx.room.Entity
import androidx.room.PrimaryKey

/** An item shown in the collection [collectionId]; tapping it opens [targetCollectionId]. */
@Entity(tableName = "content_items")
data class TWXContentItem(
    @PrimaryKey var id: String,
    var projectId: String? = null,
    var title: String? = null,
    var collectionId: String? = null,
    var targetCollectionId: String? = null,
    var itemStyleId: String? = null,
)
