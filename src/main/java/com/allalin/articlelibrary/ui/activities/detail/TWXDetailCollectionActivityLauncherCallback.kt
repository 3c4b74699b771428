/*
 * Refreshes a collection detail screen after another activity returns to it. executeQuery reloads
 * the project, the collection and, if present, the content item from the database, writing them
 * onto the activity's fields. onResult then works from those refreshed fields. It closes the
 * screen if no collection was found, shows any returned error, or else reloads, finishes or
 * navigates up according to the message code.
 */
package com.allalin.articlelibrary.ui.activities.detail

import android.content.Intent

import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.kits.TWXActivityKit

class TWXDetailCollectionActivityLauncherCallback(private val activity: TWXDetailCollectionActivity, private val data: Intent?, private val message: Int, private val requestCode: Int) :
        RoomCallback<Any> {

    /**
     * Results go onto the activity rather than being returned, so onResult reads them from its
     * fields and the null return carries nothing.
     */
    override fun executeQuery(database: TWXDatabase): Any? {
        activity.project = database.projectsDao()!!.getProjectById(activity.project?.id)
        activity.collection = database.collectionsDao()!!.getById(activity.collection?.id)
        // The item is reloaded only when one was set, so a screen without an item keeps it null.
        if (activity.contentItem != null) {
            activity.contentItem = database.itemDao()!!.getById(activity.contentItem?.id)
        }
        return null
    }

    override fun onResult(result: Any?) {
        // If the reload found no collection, the screen finishes with message 2 instead of
        // redrawing.
        if (activity.collection == null) {
            TWXActivityKit.finishWithMessage(2, activity.context!!)
            return
        }
        activity.setOptionActionBar(activity.showBackButton, if (activity.contentItem != null) activity.contentItem!!.title else null)
        if (data != null) {
            val error = data.getStringExtra("error")
            // An error extra stops handling before the message code is considered; invalid app key
            // errors are not displayed.
            if (error != null) {
                if (!activity.isInvalidAppKeyException(error)) {
                    activity.displayError(error)
                }
                return
            }
        }

        if (message == 1) {
            activity.forceFullReloadWithHUD()
        } else if (message == 3) {
            // Stay open only for a purchased, non-free collection after a purchase or subscription flow
            if ((requestCode == 8 || requestCode == 7) && (activity.project!!.hasEntitlementToken() && !activity.collection!!.isFree()!! && activity.collection!!.isPurchased(activity.context))) {
                return
            }
            activity.finish()
        } else if (message == 5) {
            if (!activity.collection!!.isRoot()) {
                TWXActivityKit.finishWithMessage(5, activity.context!!)
            } else {
                activity.forceFullReloadWithHUD()
            }
        } else if (message == 9) {
            activity.reloadData()
        } else if (message == 8) {
            if (data != null) {
                val numberOfBack = data.getIntExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, -1)
                // For example, 3 on a non-root collection navigates up with 2. A missing extra
                // gives -1, so nothing happens.
                if (numberOfBack > 1 && !activity.collection!!.isRoot()) {
                    TWXActivityKit.finishWithNavigateUp(activity, numberOfBack - 1)
                }
            } else {
                activity.reloadData()
            }
        } else {
            // Any other message code just reloads the data.
            activity.reloadData()
        }
    }
}
