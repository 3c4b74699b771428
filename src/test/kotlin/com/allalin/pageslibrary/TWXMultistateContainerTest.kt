/*
 * Lays out a TWXMultistateContainer in a 1000 x 700 area and checks how it sizes and centres the
 * state view, how it colours the indicator bar and its dots, and how it moves to another state on
 * a swipe. show() attaches the container once and applies a three-state TWXMultistate at scale 2.
 * Child 1 of the container is used as the indicator bar. Dot colours come from each
 * ShapeDrawable's paint, with white marking the current state and 0 the others.
 */
package com.allalin.pageslibrary

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.multistate.TWXMultistateContainer
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TWXMultistateContainerTest {
    /**
     * The container is built with empty listener objects, a registered activity launcher,
     * "/content" as the content path and "/fonts" as the fonts path.
     */
    private val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
    private val container = TWXMultistateContainer(
        activity, activity.activityResultRegistry.register("k", StartActivityForResult()) {},
        object : TWXCallbackAnalyticEvent {}, object : TWXWebViewListener {},
        object : TWXViewPager.OnViewPager2Listener {}, "/content", "/fonts"
    )
    /**
     * A getter, so the bar is looked up again on each access after a new show().
     */
    private val bar get() = container.getChildAt(1) as LinearLayout
    private val white = Color.WHITE

    /** Three 150 x 100 states at scale 2 in a 1000 x 700 container; "#0" active, "zz" inactive. */
    private fun show(indicator: Boolean) {
        // Attaches the container only once, so the second show() in a test reapplies the
        // multistate to the same container.
        if (container.parent == null) activity.setContentView(container, ViewGroup.LayoutParams(1000, 700))
        val states = listOf("a.html", "b.html", "c.html")
        container.setMultistate(TWXMultistate(150, 100, states, indicator, 0.5, "zz", "#0", "00FF00"), null, 0, 2.0)
        idle()
    }

    /**
     * Advances the main looper by two seconds so that delayed layout and scroll work runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    private fun dots() = (0 until bar.childCount).map {
        ((bar.getChildAt(it) as ImageView).drawable as ShapeDrawable).paint.color
    }

    @Test
    fun centredStateAndDots() {
        show(true)
        val view = container.multistateView
        // 1000 % 300 + 2 * 300 = 700 and 700 % 200 + 2 * 200 = 500, halved on each side
        assertEquals(listOf(350, 250, 300, 200), listOf(view.left, view.top, view.width, view.height))
        // no '#' is added one; opacity 0.5 is alpha 127; "#0" is white; unparseable is transparent
        assertEquals(0x7F00FF00, (bar.background as ColorDrawable).color)
        // State 0 is current at first, so only the first dot is white.
        assertEquals(listOf(white, 0, 0), dots())
        // onNewPage(2) moves the white dot to index 2.
        container.onNewPage(2)
        assertEquals(listOf(0, 0, white), dots())

        // With the indicator turned off, the bar loses all its dots and is hidden.
        show(false)
        assertEquals(0, bar.childCount)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun swipeGoesToTheSecondState() {
        show(true)
        val view = container.multistateView
        // Event times advance by 10 ms, which gives the swipe a measurable speed.
        var time = 0L
        fun touch(action: Int, x: Float) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 100f, 0))
            time += 10
        }
        // The finger moves left from x 250 to x 80, 170 px in total, which is expected to advance
        // by exactly one state.
        touch(MotionEvent.ACTION_DOWN, 250f)
        listOf(230f, 180f, 130f, 80f).forEach { touch(MotionEvent.ACTION_MOVE, it) }
        touch(MotionEvent.ACTION_UP, 80f)
        idle()
        assertEquals(listOf(0, white, 0), dots())
        // Each state page's first child is a WebView, whose URL is the content path joined with
        // the state's file name.
        val state = (view.findViewHolderForAdapterPosition(1)!!.itemView as ViewGroup).getChildAt(0) as WebView
        assertEquals("file:///content/b.html", state.url)
    }
}
