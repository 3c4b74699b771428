/*
 * Builds a downloads view from every collection marked offline. It gathers the relations of those
 * collections that have stored content items, gives each relation the same cell style, and sorts
 * them newest first before processing. updateCollectionAndStyle stores the style, the cell style
 * and a completion callback, and runs execute through the database helper when the style is
 * non-null. The callback receives nothingDownloaded from execute when nothing qualifies, or
 * downloaded at the end of preparingContentItemsAreDone.
 */
package com.allalin.articlelibrary.ui.collection.downloads.adapter

import android.content.Context
import android.content.Intent

import androidx.activity.result.ActivityResultLauncher

import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.RoomExecutor
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.interfaces.TWXIStyle
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.data.room.models.relation.TWXContentItemWithRelation
import com.allalin.articlelibrary.kits.TWXPixelKit
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.downloads.calculator.TWXDownloadBrowseCalculator
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * The nullable constructor parameters are forced with !!, so passing null for tag, project,
 * context or listener throws during construction.
 */
class TWXDownloadCollectionsViewLayoutAdapter(
  tag: String?,
  project: TWXProject?,
  context: Context?,
  listener: TWXBaseCollectionAdapter.CollectionAdapterListener?,
  twxWebViewListener: TWXWebViewListener,
  launcher: ActivityResultLauncher<Intent>
) : TWXBaseCollectionAdapter(
  tag!!, project!!, context!!, listener!!, twxWebViewListener, launcher
), RoomExecutor {

  /**
   * Created on the first preparingContentItemsAreDone call together with the cell style.
   */
  private lateinit var calculator: TWXDownloadBrowseCalculator
  private var style: TWXCollectionStyle? = null
  /**
   * This is cast to TWXItemStyle in execute, so it must be that type when a load runs.
   */
  private var cellStyle: TWXIStyle? = null
  /**
   * Called with !!, so a null callback throws when loading completes.
   */
  private var callback: TWXCallbackCompletion? = null

  /**
   * Only the first item style is used; a missing or empty list gives null.
   */
  override fun getStyle(relation: TWXContentItemWithRelation): TWXIStyle? {
    return if (relation.itemStyle != null && relation.itemStyle!!.isNotEmpty()) {
      relation.itemStyle!![0]
    } else {
      null
    }
  }

  /**
   * A null style starts no load, and the callback is then never invoked.
   */
  fun updateCollectionAndStyle(
    style: TWXCollectionStyle?, cellStyle: TWXIStyle?,
    entitlementToken: String?, callback: TWXCallbackCompletion?
  ) {
    this.style = style
    this.cellStyle = cellStyle
    project.entitlementToken = entitlementToken
    this.callback = callback
    if (style != null) {
      TWXDatabaseHelper.executeTask(context, this)
    }
  }

  // Collects the content items of all collections that are available offline
  override fun execute(database: TWXDatabase?) {
    val fontsDao = database!!.fontsDao()!!
    fonts = fontsDao.getAll()
    // This single-element list is shared by every collected relation, so all of them end up with
    // the same style object.
    val cellStyleList = mutableListOf<TWXItemStyle>()
    cellStyleList.add(cellStyle as TWXItemStyle)
    val downloadContentItems: MutableList<TWXContentItemWithRelation> = mutableListOf()
    val collectionsDao = database.collectionsDao()!!
    val collections = collectionsDao.getAll()!!
    for (collection in collections) {
      if (collection != null && collection.isOffline) {
        val relationDao = database.browseDao()!!
        val cisWithRel = relationDao.getContentItemWithRelation(collection.id)
        if (!cisWithRel.isNullOrEmpty()) {
          for (ciWithRel in cisWithRel) {
            val contentItemsDao = database.itemDao()!!
            // The result depends only on the collection, not on ciWithRel, so every relation of a
            // collection with no stored items is left out.
            val contentItems = contentItemsDao.getAllFromCollectionId(
              project.id, collection.id
            )!!
            if (contentItems.isNotEmpty()) {
              ciWithRel.itemStyle = cellStyleList
              // Duplicate relations, judged by equals, are added only once.
              if (!downloadContentItems.contains(ciWithRel)) {
                downloadContentItems.add(ciWithRel)
              }
            }
          }
        }
      }
    }
    // When nothing qualifies, processContentItems is skipped and the callback gets
    // nothingDownloaded directly.
    if (downloadContentItems.isEmpty()) {
      callback!!.complete(nothingDownloaded)
    } else {
      val sorted = sortContentItemWithRelationsByOnPublishedDesc(downloadContentItems)
      processContentItems(sorted)
    }
  }

  override fun preparingContentItemsAreDone(contentItems: List<TWXContentItemWithRelation>) {
    if (!::calculator.isInitialized) {
      calculator = TWXDownloadBrowseCalculator(context, cellStyle)
    }
    if (contentItems.isNotEmpty()) {
      // The layout manager must be a TWXFreeFlowLayoutManager or null, or the cast throws.
      calculator.setManager(recyclerView!!.layoutManager as TWXFreeFlowLayoutManager?)
      calculator.setNumberOfColumns(style!!.numberOfColumns)
      calculator.setSpacing(TWXPixelKit.scaledPixel(style!!.spacingVertical.toFloat(), context))
      calculator.setItems(contentItems)
      calculator.start(contentItems.size)
      setItems(contentItems)
      // The result of this start call decides between a full reload and reporting the new count.
      if (!calculator.start(contentItems.size)) {
        listener.reloadRecyclerView()
      } else {
        listener.onNewSize(contentItems.size, true, tag)
      }
    } else {
      listener.onNewSize(0, true, tag)
    }
    // downloaded is also sent when the prepared list is empty.
    callback!!.complete(downloaded)
  }

  /**
   * Sorts in place, newest first, by the first collection's publishedOn. For example, 200 comes
   * before 100. A collection whose publishedOn is 0 is ranked by its createdOn instead. Each
   * relation needs at least one collection.
   */
  private fun sortContentItemWithRelationsByOnPublishedDesc(
    contentItemWithRelations: MutableList<TWXContentItemWithRelation>?
  ): List<TWXContentItemWithRelation>? {
    contentItemWithRelations?.sortWith { o1, o2 ->
      // There is no logic behind when publishedOn = "0"
      // So sorting needs to be done on createdOn for that collection.
      fun date(o: TWXContentItemWithRelation?) =
        o?.collections!![0].let { if (it.publishedOn != 0) it.publishedOn!! else it.createdOn!! }
      // Comparing o2 against o1 reverses the natural order, which gives descending dates.
      date(o2).compareTo(date(o1))
    }
    // Returns the same list instance, now sorted; a null input returns null.
    return contentItemWithRelations
  }

  override fun allowWebContent() = true

  companion object {
    /**
     * These status strings are the values passed to the completion callback.
     */
    const val downloaded = "DOWNLOADED"
    const val nothingDownloaded = "NOTHING DOWNLOADED"
  }
}
