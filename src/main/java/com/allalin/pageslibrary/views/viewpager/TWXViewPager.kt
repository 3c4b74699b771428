package com.allalin.pageslibrary.views.viewpager

import android.content.Context
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2

/**
 * A layout holding a ViewPager2, which does the paging.
 */
class TWXViewPager(context: Context) : FrameLayout(context) {

    val pageViewer2 = ViewPager2(context)

    /** The ViewPager2's orientation: 0 horizontal, 1 vertical. */
    val orientation: Int
        get() = pageViewer2.orientation

    init {
        addView(pageViewer2, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    interface OnViewPager2Listener
}
