package com.allalin.pdflibrary.list

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.allalin.pdflibrary.models.TWXPdfReaderOptions

/**
 * A cell per page of the document: a plain placeholder as wide as [width] and as high as the
 * page's shape, with its page number. Drawing the page itself is a renderer's work.
 */
class TWXPageViewAdapter(
    private val listener: TWXPageViewListener,
    private val options: TWXPdfReaderOptions,
    private val width: Int
) : RecyclerView.Adapter<TWXPageViewAdapter.PageViewHolder>() {

    interface TWXPageViewListener {
        fun onPageSelected(page: Int)
    }

    class PageViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = options.doc?.pageCount ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        val view = TextView(parent.context)
        view.gravity = Gravity.CENTER
        view.setTextColor(Color.BLACK)
        // Inset so that the background shows between neighbouring pages.
        view.background = InsetDrawable(ColorDrawable(Color.WHITE), 4)
        return PageViewHolder(view)
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        val page = options.doc!!.getPage(position)
        holder.view.layoutParams = RecyclerView.LayoutParams(width, (width * page.height / page.width).toInt())
        holder.view.text = (position + 1).toString()
        holder.view.setOnClickListener { listener.onPageSelected(position) }
    }
}
