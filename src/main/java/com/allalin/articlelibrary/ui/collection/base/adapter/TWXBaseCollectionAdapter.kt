package com.allalin.articlelibrary.ui.collection.base.adapter

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXFont
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * Shows a collection's items, a cell each with the item's title, placed by the RecyclerView's
 * layout manager. Tapping an item that opens a collection launches a
 * [TWXDetailCollectionActivity] for it through [launcher]. [twxWebViewListener] is for cells with
 * web content, which these title cells do not have.
 */
abstract class TWXBaseCollectionAdapter(
    val tag: String,
    val project: TWXProject,
    val context: Context,
    val listener: CollectionAdapterListener,
    twxWebViewListener: TWXWebViewListener,
    private val launcher: ActivityResultLauncher<Intent>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CollectionAdapterListener {
        fun reloadRecyclerView()

        fun onNewSize(size: Int, animated: Boolean, tag: String)
    }

    var collection: TWXCollection? = null
    var fonts: List<TWXFont>? = null
    var recyclerView: RecyclerView? = null
    private var items: List<TWXContentItemWithRelation> = emptyList()

    abstract fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle?

    /** On the main thread, with the items that [processContentItems] was given. */
    abstract fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>)

    open fun allowWebContent() = false

    /** Called on the database thread: hands the items, without nulls, on to the main thread. */
    fun processContentItems(contentItems: List<TWXContentItemWithRelation?>?) {
        val items = contentItems.orEmpty().filterNotNull()
        Handler(Looper.getMainLooper()).post { preparingContentItemsAreDone(items) }
    }

    fun setItems(contentItems: List<TWXContentItemWithRelation>) {
        items = contentItems
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(TextView(parent.context).apply { gravity = Gravity.CENTER }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position].item!!
        (holder.itemView as TextView).text = item.title
        holder.itemView.setOnClickListener {
            val target = item.targetCollectionId ?: return@setOnClickListener
            launcher.launch(
                Intent(context, TWXDetailCollectionActivity::class.java)
                    .putExtra(TWXDetailCollectionActivity.EXTRA_PROJECT_ID, project.id)
                    .putExtra(TWXDetailCollectionActivity.EXTRA_COLLECTION_ID, target)
                    .putExtra(TWXDetailCollectionActivity.EXTRA_ITEM_ID, item.id)
            )
        }
    }
}
