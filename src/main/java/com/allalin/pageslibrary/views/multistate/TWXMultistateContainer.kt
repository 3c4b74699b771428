/*
 * Shows a TWXMultistateView with a row of dot indicators over its bottom edge, and keeps the dots
 * in step with the visible state. The init block builds both children and registers this container
 * as the view's new-page listener. setMultistate passes the data and scale to the view. After
 * layout it centers the view with margins, then rebuilds one inactive dot per state. onNewPage
 * later repaints the dots so that only the one matching the page index is active.
 */
package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.R
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import kotlin.math.floor

class TWXMultistateContainer(
    context: Context?,
    launcher: ActivityResultLauncher<Intent>,
    onAnalyticEventListener: TWXCallbackAnalyticEvent,
    twxWebViewListener: TWXWebViewListener,
    viewPager2Listener: TWXViewPager.OnViewPager2Listener,
    fileContentRepositoryName: String,
    fileFontRepositoryName: String
) : RelativeLayout(context), TWXMultistateView.OnNewPageListener {

    val multistateView: TWXMultistateView
    private val indicatorBar: LinearLayout
    private var inactiveColor = 0
    private var activeColor = 0

    /**
     * Takes the RGB from the one-argument overload and replaces the alpha with opacity * 255,
     * truncated, so opacity 0.5 gives alpha 127. Empty or unparseable input comes back as 0, which
     * gives black at the requested alpha. Only an exception thrown here gives TRANSPARENT.
     */
    private fun parseColor(colorString: String?, opacity: Double): Int {
        return try {
            val color = parseColor(colorString)
            Color.argb(
                (opacity * 255).toInt(),
                Color.red(color),
                Color.green(color),
                Color.blue(color)
            )
        } catch (e: Exception) {
            Color.TRANSPARENT
        }
    }

    /**
     * Accepts colors with or without a leading '#', so "ff0000" and "#ff0000" resolve alike. Null,
     * empty or unparseable input returns 0, which is fully transparent.
     */
    private fun parseColor(color: String?): Int {
        if (TextUtils.isEmpty(color)) {
            return 0
        }
        val parsedColor =
            if (color!!.startsWith("#")) color else "#$color"
        return try {
            // The string "0" becomes "#0", which is mapped to white instead of being handed to
            // Color.parseColor.
            Color.parseColor(if ("#0" == parsedColor) "#FFFFFF" else parsedColor)
        } catch (e: Exception) {
            0
        }
    }

    fun setRecycledViewPool(recycledViewPool: RecyclerView.RecycledViewPool?) {
        multistateView.setRecycledViewPool(recycledViewPool)
    }

    fun setMultistate(
        multistate: TWXMultistate,
        listener: TWXArticleRecyclerPageAdapter.AdapterListener?,
        pageNumber: Int,
        scale: Double
    ) {
        multistateView.setMultistate(multistate, listener, pageNumber)
        multistateView.setScale(scale)
        val indicatorOpacity = multistate.scrollViewIndicatorOpacity
        // Deferred with post so that width and height hold the measured size of this container
        // instead of 0.
        post {
            try {
                // Writing width as q*w + r, this is r + (q - 1)*w, which is always width - w. For
                // example, width 1000 and w 300 give 100 + 2*300 = 700. If w is 0, the % throws
                // and the catch below logs it.
                val diffWidth =
                    width % multistate.getWidth(scale) + (floor(
                        width.toDouble() / multistate.getWidth(
                            scale
                        )
                    ).toInt() - 1) * multistate.getWidth(scale)
                val diffHeight =
                    height % multistate.getHeight(scale) + (floor(
                        height.toDouble() / multistate.getHeight(
                            scale
                        )
                    ).toInt() - 1) * multistate.getHeight(
                        scale
                    )
                val layoutParams = LayoutParams(
                    multistate.getWidth(
                        scale
                    ), multistate.getHeight(scale)
                )
                // Half the spare space goes on each side, so in the 700 px example each margin is
                // 350 and the view sits centered. With an odd difference, the integer division
                // drops one pixel. A negative difference gives negative margins.
                layoutParams.bottomMargin = diffHeight / 2
                layoutParams.topMargin = diffHeight / 2
                layoutParams.leftMargin = diffWidth / 2
                layoutParams.rightMargin = diffWidth / 2
                multistateView.layoutParams = layoutParams
            } catch (e: Exception) {
                Log.e(
                    javaClass.name,
                    e.message!!
                )
            }
        }

        // Create indicator
        inactiveColor = parseColor(multistate.scrollViewIndicatorInactiveColor)
        activeColor =
            parseColor(multistate.scrollViewIndicatorActiveColor)
        indicatorBar.setBackgroundColor(
            parseColor(
                multistate.scrollViewIndicatorBackgroundColor,
                indicatorOpacity
            )
        )
        // Clears the previous dots so that calling setMultistate again does not add to the old
        // row.
        indicatorBar.removeAllViews()
        if (multistate.isShowScrollViewIndicator) {
            // Builds one dot per state, all painted inactiveColor until onNewPage marks one as
            // active.
            val count: Int = multistate.getStates().size
            for (i in 0 until count) {
                val imageView = ImageView(context)
                imageView.setLayerType(LAYER_TYPE_NONE, null)
                val shapeDrawable = ShapeDrawable(OvalShape())
                val diameter: Int =
                    resources.getDimensionPixelSize(R.dimen.dot_diameter)
                shapeDrawable.paint.color = inactiveColor
                shapeDrawable.setIntrinsicHeight(diameter)
                shapeDrawable.setIntrinsicWidth(diameter)
                imageView.setImageDrawable(shapeDrawable)
                val layoutParams = LinearLayout.LayoutParams(
                    diameter,
                    diameter
                )
                // The same padding_indicator gap goes on all four sides of each dot.
                layoutParams.leftMargin =
                    resources.getDimensionPixelSize(R.dimen.padding_indicator)
                layoutParams.rightMargin =
                    resources.getDimensionPixelSize(R.dimen.padding_indicator)
                layoutParams.bottomMargin =
                    resources.getDimensionPixelSize(R.dimen.padding_indicator)
                layoutParams.topMargin =
                    resources.getDimensionPixelSize(R.dimen.padding_indicator)
                indicatorBar.addView(imageView, layoutParams)
            }
            indicatorBar.visibility = VISIBLE
        } else {
            indicatorBar.visibility = GONE
        }
    }

    /**
     * Builds a new oval drawable for every dot instead of recoloring the old one. The dot at index
     * page gets activeColor. If page is outside 0 until childCount, every dot stays inactive.
     */
    override fun onNewPage(page: Int) {
        val count = indicatorBar.childCount
        for (i in 0 until count) {
            val child = indicatorBar.getChildAt(i)
            // The type check skips any non-ImageView child. Only ImageViews are added in
            // setMultistate.
            if (child is ImageView) {
                val background = ShapeDrawable(OvalShape())
                val diameter: Int =
                    resources.getDimensionPixelSize(R.dimen.dot_diameter)
                background.setIntrinsicHeight(diameter)
                background.setIntrinsicWidth(diameter)
                if (page == i) {
                    background.paint.color = activeColor
                } else {
                    background.paint.color = inactiveColor
                }
                child.setImageDrawable(background)
            }
        }
    }

    init {
        // Needs a non-null context, since context!! throws on null.
        multistateView = TWXMultistateView(
            context!!,
            launcher,
            onAnalyticEventListener,
            twxWebViewListener,
            viewPager2Listener,
            fileContentRepositoryName,
            fileFontRepositoryName
        )
        indicatorBar = LinearLayout(context)
        indicatorBar.gravity = Gravity.CENTER
        indicatorBar.orientation = LinearLayout.HORIZONTAL
        // Registers this container so that page changes inside the multistate view reach
        // onNewPage.
        multistateView.setNewPageListener(this)
        val height: Int = resources.getDimensionPixelSize(R.dimen.indicator_height)
        val layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            height
        )
        // Pins the indicator bar to the bottom, indicator_height tall and full width.
        layoutParams.addRule(ALIGN_PARENT_BOTTOM)
        addView(
            multistateView,
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        // The bar is added after the full-size multistate view, so it draws on top of it.
        addView(indicatorBar, layoutParams)
    }
}
