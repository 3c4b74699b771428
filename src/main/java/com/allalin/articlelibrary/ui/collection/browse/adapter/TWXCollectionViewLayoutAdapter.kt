/*
 * Shows the content items of one collection in a free-flow grid backed by the Room database.
 * updateCollectionAndStyle stores the collection and its style, and runs execute through the
 * database helper once both are non-null. execute loads the fonts and the collection's items and
 * passes them to processContentItems. The prepared list arrives in preparingContentItemsAreDone,
 * which configures the calculator from the style and then reports the new size or asks for a
 * reload. updateContentItem runs two separate queries to refresh the row of a changed item and the
 * rows of items that share its target collection.
 */
package com.allalin.articlelibrary.ui.collection.browse.adapter

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.calculator.TWXNewBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The constructor parameters are nullable but are forced with !! into the base class, so passing
 * null for tag, project, context or listener throws during construction.
 */
class TWXCollectionViewLayoutAdapter(
  tag: String?,
  project: TWXProject?,
  context: Context?,
  listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
  twxWebViewListener: TWXWebViewListener,
  launcher: ActivityResultLauncher<Intent>
) : TWXBaseCollectionAdapter(
  tag!!,
  project!!,
  context!!,
  listener!!,
  twxWebViewListener,
  launcher
), RoomExecutor {

  /**
   * Created on the first preparingContentItemsAreDone call and reused on later loads.
   */
  private lateinit var calculator: TWXNewBrowseCalculator
  /**
   * Read with !! when items are prepared, so a style must be set before a load finishes.
   */
  private var style: TWXCollectionStyle? = null

  /**
   * Only the first item style of the relation is used; a missing or empty list gives null.
   */
  override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
    return if (relation.itemStyle != null && relation.itemStyle!!.isNotEmpty()) {
      relation.itemStyle!![0]
    } else {
      null
    }
  }

  /**
   * If collection or style is null, the fields are still replaced but no query runs, so the rows
   * keep their previous content.
   */
  fun updateCollectionAndStyle(
    collection: TWXCollection?,
    style: TWXCollectionStyle?,
    entitlementToken: String?
  ) {
    this.collection = collection
    this.style = style
    project.entitlementToken = entitlementToken
    if (collection != null && style != null) {
      TWXDatabaseHelper.executeTask(context, this)
    }
  }

  fun updateContentItem(item: TWXContentItem) {

    // Does nothing until a collection has been set.
    collection?.let {
      updateCurrentItem(item)
      updateItemsWithSameTargetCollectionId(item)
    }
  }

  /**
   * Looks up the changed item's index in this collection's list and refreshes only that row.
   */
  private fun updateCurrentItem(contentItem: TWXContentItem) {
    TWXDatabaseHelper.executeTask(
      context,
      object : RoomCallback<TWXContentItemWithRelation> {

        // Set in executeQuery and read in onResult, so the refresh uses the index found by this
        // same callback object.
        private var position: Int = 0

        override fun executeQuery(database: TWXDatabase): TWXContentItemWithRelation? {
          val dao = database.browseDao()!!
          val contentItemsWithRelation = dao.getItems(collection!!.id)!!
          for (index in contentItemsWithRelation.indices) {
            val item = contentItemsWithRelation[index]!!.item
            // Ids match ignoring case, and the first match wins.
            if (item!!.id.equals(contentItem.id, ignoreCase = true)) {
              position = index
              return contentItemsWithRelation[index]
            }
          }
          // A null result means the item is no longer in the collection, and onResult skips the
          // refresh.
          return null
        }

        override fun onResult(result: Any?) {
          if (result != null) {
            notifyItemChanged(position)
          }
        }
      })
  }

  /**
   * Loads every project item with the same target collection id, drops the changed item itself,
   * and refreshes each row of this collection that holds one of the remaining items.
   */
  private fun updateItemsWithSameTargetCollectionId(contentItem: TWXContentItem) {
    TWXDatabaseHelper.executeTask(
      context,
      object : RoomCallback<List<TWXContentItem?>> {
        // Filled during executeQuery so that onResult can map item ids to row positions.
        private var contentItemsWithRelation: List<TWXContentItemWithRelation>? = null

        override fun executeQuery(database: TWXDatabase): List<TWXContentItem?> {
          val contentItemsDao = database.itemDao()!!
          val contentItems = contentItemsDao.getByTargetCollectionId(
            project.id, contentItem.targetCollectionId
          )!!
          for (index in contentItems.indices) {
            if (contentItems[index]!!.id.equals(contentItem.id, ignoreCase = true)) {
              (contentItems as ArrayList).removeAt(index)
              break
            }
          }
          val dao = database.browseDao()!!
          contentItemsWithRelation = dao.getItems(collection!!.id)
          return contentItems
        }

        override fun onResult(result: Any?) {
          val contentItems = result as List<TWXContentItem>?
          if (contentItemsWithRelation != null && contentItems != null && contentItems.isNotEmpty()) {
            // Refresh the rows on the main thread for every item sharing the target collection
            for (i in contentItemsWithRelation!!.indices) {
              // The parallel stream may run forEach off the main thread, so each match posts its
              // own notifyItemChanged(i) to the main dispatcher. For example, if rows 2 and 5 hold
              // matching items, rows 2 and 5 are refreshed.
              contentItems.stream()
                .parallel()
                .filter { it?.id.equals(contentItemsWithRelation!![i].item?.id, ignoreCase = true) }
                .forEach {
                  CoroutineScope(Dispatchers.Main).launch { notifyItemChanged(i) }
                }
            }
          }
        }
      })
  }

  /**
   * Fills the shared fonts field before the collection's items are processed.
   */
  override fun execute(database: TWXDatabase?) {
    val fontsDao = database!!.fontsDao()!!
    fonts = fontsDao.getAll()
    val contentItemsDao = database.browseDao()!!
    val contentItemWithRelation = contentItemsDao.getItems(collection!!.id)
    processContentItems(contentItemWithRelation)
  }

  override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {

    // The calculator needs the context, so it is built here rather than in the constructor.
    if (!::calculator.isInitialized) {
      calculator = TWXNewBrowseCalculator(context)
    }
    // An empty list reports size 0 and skips both the calculator and setItems.
    if (contentItems.isNotEmpty()) {
      calculator.setNumberOfColumns(style!!.numberOfColumns)
      calculator.setSpacing(TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context))
      // The layout manager must be a TWXFreeFlowLayoutManager or null, or the cast throws;
      // recyclerView must already be set.
      calculator.setManager(recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?)
      setItems(contentItems)
      calculator.setItems(contentItems)
      // When start returns false, the whole list is reloaded. Otherwise the count is reported;
      // with 12 items, for example, this calls onNewSize(12, true, tag).
      if (!calculator.start(contentItems.size)) {
        this.listener.reloadRecyclerView()
      } else {
        this.listener.onNewSize(contentItems.size, true, tag)
      }
    } else {
      this.listener.onNewSize(0, true, this.tag)
    }
  }

  override fun allowWebContent() = true
}
