package com.allalin.articlelibrary.ui.collection.browse.calculator

import android.content.Context
import android.graphics.Rect
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager

/**
 * Lays the items out in columns across the RecyclerView's width, with the spacing between the
 * cells and around them. A cell is as high as its item style's cellHeight in dp, square without
 * a style.
 */
open class TWXNewBrowseCalculator(private val context: Context) {
    private var numberOfColumns = 1
    private var spacing = 0
    private var manager: TWXFreeFlowLayoutManager? = null
    private var items: List<TWXContentItemWithRelation> = emptyList()

    fun setNumberOfColumns(numberOfColumns: Int) {
        this.numberOfColumns = numberOfColumns
    }

    /** The spacing in pixels. */
    fun setSpacing(spacing: Int) {
        this.spacing = spacing
    }

    fun setManager(manager: TWXFreeFlowLayoutManager?) {
        this.manager = manager
    }

    fun setItems(items: List<TWXContentItemWithRelation>) {
        this.items = items
    }

    protected open fun styleOf(item: TWXContentItemWithRelation): TWXIStyle? = item.itemStyle?.firstOrNull()

    /** Hands the frames of the first [size] items to the manager; false while it has no width. */
    fun start(size: Int): Boolean {
        val manager = manager ?: return false
        if (manager.width == 0) return false
        val cellWidth = (manager.width - spacing * (numberOfColumns + 1)) / numberOfColumns
        val tops = IntArray(numberOfColumns) { spacing }
        manager.frames = items.take(size).mapIndexed { index, item ->
            val column = index % numberOfColumns
            val height = styleOf(item)?.let { TWXPixelKit.scaledPixel(it.cellHeight.toFloat(), context) } ?: cellWidth
            val left = spacing + column * (cellWidth + spacing)
            Rect(left, tops[column], left + cellWidth, tops[column] + height).also { tops[column] = it.bottom + spacing }
        }
        return true
    }
}
