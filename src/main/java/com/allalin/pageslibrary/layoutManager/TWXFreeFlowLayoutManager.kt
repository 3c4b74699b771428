package com.allalin.pageslibrary.layoutManager

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Places each item at the frame given for its position and lays out only the items in view.
 * Scrolls within the frames' bounds in scrollDirection: 0 vertical, 1 horizontal, 2 both.
 */
class TWXFreeFlowLayoutManager : RecyclerView.LayoutManager() {

    var scrollDirection: Int = 0

    /** One frame per position, in the RecyclerView's content coordinates. */
    var frames: List<Rect> = emptyList()
        set(value) {
            field = value
            requestLayout()
        }

    private var offsetX = 0
    private var offsetY = 0

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
        RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollVertically() = scrollDirection == 0 || scrollDirection == 2

    override fun canScrollHorizontally() = scrollDirection == 1 || scrollDirection == 2

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // New frames or a new size may leave the old offsets out of bounds.
        offsetX = offsetX.coerceIn(0, maxOf(0, bounds().right - width))
        offsetY = offsetY.coerceIn(0, maxOf(0, bounds().bottom - height))
        fill(recycler)
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val newOffset = (offsetY + dy).coerceIn(0, maxOf(0, bounds().bottom - height))
        val consumed = newOffset - offsetY
        offsetY = newOffset
        fill(recycler)
        return consumed
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val newOffset = (offsetX + dx).coerceIn(0, maxOf(0, bounds().right - width))
        val consumed = newOffset - offsetX
        offsetX = newOffset
        fill(recycler)
        return consumed
    }

    private fun bounds(): Rect {
        val bounds = Rect()
        frames.forEach { bounds.union(it) }
        return bounds
    }

    /** Lays out the items whose frames meet the visible area; the others go back to the pool. */
    private fun fill(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        val visible = Rect(offsetX, offsetY, offsetX + width, offsetY + height)
        for (position in 0 until minOf(itemCount, frames.size)) {
            val frame = frames[position]
            if (!Rect.intersects(frame, visible)) continue
            val view = recycler.getViewForPosition(position)
            addView(view)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY)
            )
            layoutDecorated(view, frame.left - offsetX, frame.top - offsetY, frame.right - offsetX, frame.bottom - offsetY)
        }
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }
}
