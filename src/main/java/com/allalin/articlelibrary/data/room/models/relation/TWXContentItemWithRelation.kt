package com.allalin.articlelibrary.data.room.models.relation

import androidx.room.Embedded
import androidx.room.Relation
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle

/** An item with the collection that it targets and its item style. */
data class TWXContentItemWithRelation(
    @Embedded var item: TWXContentItem? = null,
    @Relation(parentColumn = "targetCollectionId", entityColumn = "id")
    var collections: List<TWXCollection>? = null,
    @Relation(parentColumn = "itemStyleId", entityColumn = "id")
    var itemStyle: List<TWXItemStyle>? = null,
)
