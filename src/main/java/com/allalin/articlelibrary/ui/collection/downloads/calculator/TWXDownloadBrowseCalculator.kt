/*
 * Gives every download cell one fixed style and leaves all other layout work to the browse
 * calculator it extends.
 */
package com.allalin.articlelibrary.ui.collection.downloads.calculator

import android.content.Context
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.collection.browse.calculator.TWXNewBrowseCalculator

/** Lays the downloads out as [TWXNewBrowseCalculator] does, every cell in [cellStyle]. */
class TWXDownloadBrowseCalculator(context: Context, private val cellStyle: TWXIStyle?) : TWXNewBrowseCalculator(context) {
    /**
     * The item is ignored, so each cell gets the same cellStyle, even when it is null.
     */
    override fun styleOf(item: TWXContentItemWithRelation) = cellStyle
}
