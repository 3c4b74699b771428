package com.allalin.pageslibrary

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TWXViewHelperTest {
    private val ctx = RuntimeEnvironment.getApplication()

    @Test
    fun thresholds() {
        // start x 50, y 100; density 2, limit 10: travel must pass 20 px
        fun move(x: Float, y: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0)
        fun h(x: Float, y: Float) = TWXViewHelper.isScrollingHorizontally(2f, 100f, 50f, move(x, y), 10)
        fun v(x: Float, y: Float) = TWXViewHelper.isScrollingVertically(2f, 100f, 50f, move(x, y), 10)
        assertEquals(listOf(null, true, false), listOf(h(70f, 100f), h(29f, 105f), h(71f, 130f)))
        assertEquals(listOf(null, true, false), listOf(v(50f, 80f), v(55f, 121f), v(80f, 79f)))
    }

    /** Whether the view holds a disallow-intercept request (ViewGroup.FLAG_DISALLOW_INTERCEPT). */
    private fun flagged(v: ViewGroup) =
        ViewGroup::class.java.getDeclaredField("mGroupFlags").run { isAccessible = true; getInt(v) } and 0x80000 != 0

    /** '2': its pageViewer2 got the request; 'x': the parent did; '-': neither. */
    private fun mark(v: ViewGroup) = when {
        v is TWXViewPager && flagged(v.pageViewer2) -> '2'
        flagged(v) -> 'x'
        else -> '-'
    }

    /** Walks an item nested in, nearest first: pagers 0 and 1, free-flow lists 0, 1, 2, a ViewFlipper. */
    private fun reached(walk: (View) -> Unit): String {
        val parents = listOf(0, 1).map { o -> TWXViewPager(ctx).apply { pageViewer2.orientation = o } } +
            listOf(0, 1, 2).map { d ->
                RecyclerView(ctx).apply { layoutManager = TWXFreeFlowLayoutManager().apply { scrollDirection = d } }
            } + ViewFlipper(ctx)
        val item = View(ctx)
        // A stop above each parent keeps a request from passing on up as ViewGroup passes it.
        parents.fold(item) { child, parent ->
            parent.addView(child)
            object : FrameLayout(ctx) { override fun requestDisallowInterceptTouchEvent(d: Boolean) {} }
                .apply { addView(parent) }
        }
        walk(item)
        return parents.map(::mark).joinToString("")
    }

    @Test
    fun requestsReachTheParentsTheirRuleNames() {
        assertEquals("-xx-x-", reached { TWXViewHelper.requestDisallowVerticalViews(it, true) })
        assertEquals("x--xxx", reached { TWXViewHelper.requestDisallowHorizontalViews(it, true) })
        assertEquals("22xxxx", reached { TWXViewHelper.requestDisallowViews(it, true) })
    }
}
