package com.allalin.pageslibrary.views.multistate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pageslibrary.adapter.TWXArticleRecyclerPageAdapter
import com.allalin.pageslibrary.helper.TWXViewHelper
import com.allalin.pageslibrary.models.TWXMultistate
import com.allalin.pageslibrary.models.interfaces.TWXCallbackAnalyticEvent
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener
import com.allalin.pageslibrary.views.viewpager.TWXViewPager
import java.io.File

/** Horizontal travel, in dp, past which a drag is kept from the parents. */
private const val HORIZONTAL_LIMIT = 10

/**
 * Shows the states of a multistate side by side, one at a time: a swipe pages to the next state.
 * Each state is its content file from fileContentRepositoryName, shown in a WebView.
 */
class TWXMultistateView(
    context: Context,
    launcher: ActivityResultLauncher<Intent>,
    onAnalyticEventListener: TWXCallbackAnalyticEvent,
    twxWebViewListener: TWXWebViewListener,
    viewPager2Listener: TWXViewPager.OnViewPager2Listener,
    private val fileContentRepositoryName: String,
    fileFontRepositoryName: String
) : RecyclerView(context) {

    interface OnNewPageListener {
        fun onNewPage(page: Int)
    }

    private val snapHelper = PagerSnapHelper()
    private var states: List<String> = emptyList()
    private var scale = 1.0
    private var newPageListener: OnNewPageListener? = null
    private var startx = 0f
    private var starty = 0f

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = StateAdapter()
        snapHelper.attachToRecyclerView(this)
    }

    fun setMultistate(
        multistate: TWXMultistate,
        listener: TWXArticleRecyclerPageAdapter.AdapterListener?,
        pageNumber: Int
    ) {
        states = multistate.getStates()
        adapter!!.notifyDataSetChanged()
        scrollToPosition(0)
        // Posted: a listener such as the container sets up for the new multistate (its dots) after
        // this returns, and hears the first state once it has.
        post { newPageListener?.onNewPage(0) }
    }

    /** The states' content is scaled by scale, as the view is. */
    fun setScale(scale: Double) {
        this.scale = scale
        adapter!!.notifyDataSetChanged()
    }

    fun setNewPageListener(listener: OnNewPageListener) {
        newPageListener = listener
    }

    override fun onScrollStateChanged(state: Int) {
        if (state == SCROLL_STATE_IDLE) {
            snapHelper.findSnapView(layoutManager)?.let { newPageListener?.onNewPage(getChildAdapterPosition(it)) }
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startx = ev.x
                starty = ev.y
            }
            MotionEvent.ACTION_MOVE -> if (TWXViewHelper.isScrollingHorizontally(
                    resources.displayMetrics.density, starty, startx, ev, HORIZONTAL_LIMIT
                ) == true
            ) {
                TWXViewHelper.requestDisallowHorizontalViews(this, true)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                TWXViewHelper.requestDisallowHorizontalViews(this, false)
        }
        return super.dispatchTouchEvent(ev)
    }

    private inner class StateAdapter : Adapter<ViewHolder>() {
        override fun getItemCount() = states.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // A cell the size of the view, holding the state's WebView.
            val cell = FrameLayout(context)
            cell.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            val webView = WebView(context)
            webView.settings.allowFileAccess = true
            cell.addView(webView, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            return object : ViewHolder(cell) {}
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val webView = (holder.itemView as FrameLayout).getChildAt(0) as WebView
            webView.setInitialScale((scale * 100).toInt())
            webView.loadUrl(Uri.fromFile(File(fileContentRepositoryName, states[position])).toString())
        }
    }
}
