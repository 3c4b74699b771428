/*
 * Decides whether a touch has moved mostly sideways or mostly up and down, once it passes a
 * distance threshold scaled by screen density, and walks a view's ancestors telling scrolling
 * containers whether to stop intercepting touches. The direction checks and the ancestor walkers
 * share no state, so a caller can use a check's result to pick which walker to call.
 */
package com.allalin.pageslibrary.helper

import android.view.MotionEvent
import android.view.View
import android.view.ViewParent
import android.widget.ViewFlipper

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager

object TWXViewHelper {

    /**
     * Returns null until horizontal travel exceeds limit times density, then true if x travel
     * beats y travel. For example, limit 8 and density 2 give a 16 px threshold: dx 20 with dy 5
     * gives true, while dx 10 gives null.
     */
    fun isScrollingHorizontally(density: Float, starty: Float, startx: Float, event: MotionEvent, limit: Int): Boolean? {
        if (Math.abs(startx - event.x) > (limit.times(density))) {
            return Math.abs(startx - event.x) > Math.abs(starty - event.y)
        }
        return null
    }

    /**
     * Mirror of the horizontal check, with the threshold applied to y travel instead.
     */
    fun isScrollingVertically(density: Float, starty: Float, startx: Float, event: MotionEvent, limit: Int): Boolean? {
        if (Math.abs(starty - event.y) > (limit.times(density))) {
            return Math.abs(starty - event.y) > Math.abs(startx - event.x)
        }
        return null
    }

    /**
     * Visits every ancestor up to the root and does not stop at the first match, so nested
     * vertical scrollers all get the same request.
     */
    fun requestDisallowVerticalViews(item: View, requestTouch: Boolean) {
        var viewParent: ViewParent? = item.parent
        while (viewParent != null) {
            if (viewParent is TWXViewPager && viewParent.orientation == ViewPager2.ORIENTATION_VERTICAL) viewParent.apply {
                viewParent.requestDisallowInterceptTouchEvent(requestTouch)
            } else if (viewParent is RecyclerView && viewParent.layoutManager is TWXFreeFlowLayoutManager) {
                (viewParent.layoutManager as TWXFreeFlowLayoutManager).apply {
                    // Only scrollDirection values 0 and 2 count here, while the horizontal walker
                    // accepts 1 and 2, so value 2 is reached by both walkers.
                    if (scrollDirection == 0 || scrollDirection == 2) {
                        viewParent.requestDisallowInterceptTouchEvent(requestTouch)
                    }
                }
            }

            viewParent = viewParent.parent
        }
    }

    /**
     * Unlike the vertical walker, this one also sends the request to any ViewFlipper ancestor.
     */
    fun requestDisallowHorizontalViews(item: View, requestTouch: Boolean) {
        var viewParent: ViewParent? = item.parent
        while (viewParent != null) {
            if (viewParent is TWXViewPager && viewParent.orientation == ViewPager2.ORIENTATION_HORIZONTAL) viewParent.apply {
                viewParent.requestDisallowInterceptTouchEvent(requestTouch)
            } else if (viewParent is RecyclerView && viewParent.layoutManager is TWXFreeFlowLayoutManager) {
                (viewParent.layoutManager as TWXFreeFlowLayoutManager).apply {
                    if (scrollDirection == 1 || scrollDirection == 2) {
                        viewParent.requestDisallowInterceptTouchEvent(requestTouch)
                    }
                }
            } else {
                (viewParent as? ViewFlipper)?.requestDisallowInterceptTouchEvent(requestTouch)
            }

            viewParent = viewParent.parent
        }
    }

    /**
     * A null item means no parent, so the loop never runs. For a TWXViewPager, the request goes to
     * its pageViewer2; if that is null, the pager falls through to the other checks.
     */
    fun requestDisallowViews(item: View?, requestTouch: Boolean) {
        var viewParent: ViewParent? = item?.parent
        while (viewParent != null) {
            val viewPager = viewParent as? TWXViewPager
            val pageViewer = viewPager?.pageViewer2
            if (pageViewer != null) {
                pageViewer.requestDisallowInterceptTouchEvent(requestTouch)
            } else if (viewParent is RecyclerView && viewParent.layoutManager is TWXFreeFlowLayoutManager) {
                (viewParent.layoutManager as TWXFreeFlowLayoutManager).apply {
                    // Values 0, 1 and 2 are all accepted, so the orientation is not filtered here.
                    if (scrollDirection == 0 || scrollDirection == 1 || scrollDirection == 2) {
                        viewParent.requestDisallowInterceptTouchEvent(requestTouch)
                    }
                }
            } else {
                (viewParent as? ViewFlipper)?.requestDisallowInterceptTouchEvent(requestTouch)
            }
            viewParent = viewParent.parent
        }
    }

}
