/*
 * Shows the pages of a document as a grid of thumbnails. newInstance stores the reader options in
 * the argument bundle, and onCreateView reads them back. It then measures the usable window size,
 * picks a column count, and builds the adapter from the listener captured in onAttach and a
 * per-column cell width. onAttach must run before onCreateView, because the adapter takes
 * mListener as non-null. The grid is mirrored for right-to-left reading when the catalog asks for
 * it, and it opens at the starting page.
 */
package com.allalin.pdflibrary

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.list.TWXPageViewAdapter
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * A fragment showing the pages of a document in a grid.
 * Activities containing this fragment MUST implement the
 * [TWXViewFragment.ViewFragmentListener] interface.
 */
class TWXPageFragment : Fragment() {

    /**
     * Set only in onAttach, which throws if the host context does not implement the listener
     * interface, so it is non-null once the view is created.
     */
    private var mListener: TWXPageViewAdapter.TWXPageViewListener? = null
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TWXViewFragment.ViewFragmentListener) {
            this.mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnListFragmentInteractionListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The options must have been supplied through newInstance; if they are missing, the
        // non-null assertion throws.
        val options: TWXPdfReaderOptions = requireArguments().getParcelable(ARG_TWX_OPTIONS)!!

        val view = inflater.inflate(R.layout.fragment_page_list, container, false)
        // The cast requires the layout's root view to be the RecyclerView itself.
        val rv = view as RecyclerView

        val width: Double
        val height: Int

        // get the real screen height, accounting for notches etc.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From API 30, system bar insets are subtracted from the window bounds even while the
            // bars are hidden, so the size excludes them.
            val metrics = requireActivity().windowManager.currentWindowMetrics
            val insets = metrics.windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            width = (metrics.bounds.width() - insets.left - insets.right).toDouble()
            height = metrics.bounds.height() - insets.top - insets.bottom

        } else {
            // Older devices use the default display's metrics without any inset adjustment.
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            width = metrics.widthPixels.toDouble()
            height = metrics.heightPixels
        }

        // For example, a 2400x1080 landscape area gives 3 columns, or 6 in two-up mode, so each
        // cell is 2400/6 = 400 px wide.
        var columns = if (width > height) 3 else 2

        if (options.isTwoUp) {
            columns *= 2
        }

        // set the layoutmanager
        rv.layoutManager = GridLayoutManager(activity, columns)

        // set the actual recyclerview items
        rv.adapter = TWXPageViewAdapter(mListener!!, options, (width / columns).toInt())

        val catalogDictionary = options.doc?.catalog
        val pageLayout = catalogDictionary?.getElement("PageLayout")?.string

        // A TwoPageRight page layout lays the grid out right-to-left, so spreads read from the
        // right.
        if (pageLayout == "TwoPageRight") {
            rv.layoutDirection = View.LAYOUT_DIRECTION_RTL
        }

        // options.page is used directly as the adapter position.
        rv.scrollToPosition(options.page)

        rv.setBackgroundResource(R.color.background)
        return view
    }

    companion object {
        private const val ARG_TWX_OPTIONS = "com.allalin.ARG_OPTIONS"

        /**
         * Accepts null options, but onCreateView then fails on the missing argument.
         */
        @JvmStatic
        fun newInstance(options: TWXPdfReaderOptions?): TWXPageFragment {
            val fragment = TWXPageFragment()
            val args = Bundle()
            args.putParcelable(ARG_TWX_OPTIONS, options)
            fragment.arguments = args
            return fragment
        }
    }
}
