/*
 * Drives the collection activity against a seeded Room database. It covers the root in columns,
 * the order and empty state of the downloads list, how launcher messages finish or reload the
 * activity, the paywall of a paid collection, and opening a tapped item's target. Data is saved
 * through onDatabase on the database thread. Each opened activity is settled, so that its queries
 * and layout have run before the asserts.
 */
package com.allalin.articlelibrary.collection

import android.content.Intent
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXCollectionStyle
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.kits.TWXActivityKit
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit
import com.allalin.articlelibrary.onDatabase
import com.allalin.articlelibrary.settle
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivityLauncherCallback
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TWXDetailCollectionActivityTest {
    /**
     * Saves project p with the given token, plus the collections and items; calling it again with
     * only a token saves p again with that token.
     */
    private fun seed(vararg collections: TWXCollection, items: List<TWXContentItem> = emptyList(), token: String? = null) =
        onDatabase {
            it.projectsDao().save(TWXProject("p", entitlementToken = token))
            it.collectionsDao().save(*collections)
            it.itemDao().save(*items.toTypedArray())
        }

    /**
     * An item of project p titled "T" plus its id, under parent, pointing at the target collection
     * when one is given.
     */
    private fun item(id: String, parent: String, target: String? = null) = TWXContentItem(id, "p", "T$id", parent, target)
    /**
     * The root collection, with columns as the first value of its style.
     */
    private fun root(columns: Int = 1) = TWXCollection("root", "p", root = true, style = TWXCollectionStyle(columns, 10))

    /**
     * Starts the activity through resume, then settles so its loads and layout are done.
     */
    private fun open(intent: Intent) =
        Robolectric.buildActivity(TWXDetailCollectionActivity::class.java, intent).setup().get().also { settle() }

    /**
     * A null id opens the root, as the callback test's home shows.
     */
    private fun open(id: String?, downloads: Boolean = false) = open(
        Intent().putExtra(TWXDetailCollectionActivity.EXTRA_PROJECT_ID, "p")
            .putExtra(TWXDetailCollectionActivity.EXTRA_COLLECTION_ID, id)
            .putExtra(TWXDetailCollectionActivity.EXTRA_DOWNLOADS, downloads)
    )

    private fun list(a: TWXDetailCollectionActivity) = a.findViewById<RecyclerView>(R.id.collection_recycler)
    /**
     * Casts every child to TextView, so each cell in these tests must be a plain TextView.
     */
    private fun cells(a: TWXDetailCollectionActivity) = list(a).children.map { it as TextView }.toList()
    private fun titles(a: TWXDetailCollectionActivity) = cells(a).map { it.text.toString() }

    /** The activity after its launcher got [message] for a launch with [request]; the result code if it finished. */
    private fun result(a: TWXDetailCollectionActivity, message: Int, data: Intent? = null, request: Int = 1): Int? {
        TWXDatabaseHelper.executeTask(a, TWXDetailCollectionActivityLauncherCallback(a, data, message, request))
        settle()
        // Null means the activity stayed open; otherwise, the result code it set before finishing.
        return if (a.isFinishing) shadowOf(a).resultCode else null
    }

    @Test
    fun browseShowsTheRootInColumns() {
        // Two columns and three items: a and b fill the first row, and c wraps under a.
        seed(root(2), items = listOf(item("a", "root"), item("b", "root"), item("c", "root")))
        val a = open(Intent())
        assertEquals(listOf("Ta", "Tb", "Tc"), titles(a))
        val (c0, c1, c2) = cells(a)
        assertEquals(c0.left, c2.left)
        // b sits right of a on the same row, and c sits below a.
        assertTrue(c1.left > c0.right && c2.top > c0.bottom && c1.top == c0.top)

        val changed = mutableListOf<Int>()
        val adapter = list(a).adapter as TWXCollectionViewLayoutAdapter
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int) {
                changed += start
            }
        })
        adapter.updateContentItem(item("b", "root"))
        settle()
        // Updating b notifies only its own position, 1, and not the whole list.
        assertEquals(listOf(1), changed)
    }

    @Test
    fun downloadsAreNewestFirst() {
        seed(root())
        // With only the root saved there is no offline collection, so the empty text shows.
        val none = open(null, downloads = true).findViewById<TextView>(R.id.collection_empty)
        assertEquals(none.context.getString(R.string.nothing_downloaded), none.text)

        fun offline(id: String, published: Int, created: Int) = TWXCollection(id, "p", isOffline = true, publishedOn = published, createdOn = created)
        // Each target item sits in root and points at one collection; the "in" items fill those
        // collections, and empty gets none.
        val targets = listOf("x", "y", "z", "w", "empty", "online").map { item("t$it", "root", it) }
        // z has no publishedOn, so its createdOn ranks it: before y, while w (published 150) is after y.
        seed(
            offline("x", 100, 50), offline("y", 200, 60), offline("z", 0, 300), offline("w", 150, 400), offline("empty", 400, 400),
            TWXCollection("online", "p", publishedOn = 500, createdOn = 500),
            items = targets + listOf("x", "y", "z", "w", "online").map { item("in$it", it) }
        )
        // Keys fall 300, 200, 150, 100. Empty, which has no items, and online, which is not
        // offline, are both missing from the list.
        assertEquals(listOf("Ttz", "Tty", "Ttw", "Ttx"), titles(open(null, downloads = true)))
    }

    @Test
    fun callbackActsOnTheMessage() {
        seed(root(), TWXCollection("sub", "p", free = true), TWXCollection("paid", "p", free = false, productIdentifier = "p1"))
        // An id that was never saved, with message 1, finishes with result 2.
        assertEquals(2, result(open("gone"), 1))

        val error = open("sub")
        // Message 5 with an error extra keeps the activity open and shows the error text in a
        // dialog.
        assertEquals(null, result(error, 5, Intent().putExtra("error", "Broken")))
        assertEquals("Broken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // The paywall opens for the paid collection; message 3 closes it unless bought with a token.
        for (bought in listOf(false, true)) {
            val paid = open("paid")
            val paywall = shadowOf(paid).nextStartedActivity
            // The paywall is the dialog activity, started with screen 4.
            assertEquals(4, paywall.getIntExtra(TWXDialogActivity.EXTRA_SCREEN, 0))
            if (bought) {
                // The product is bought and project p is saved again with token t before the
                // paywall's result arrives.
                TWXInAppPurchasesKit.purchaseProductWithIdentifier("p1", paid)
                seed(token = "t")
            }
            shadowOf(paid).receiveResult(paywall, 3, null)
            settle()
            assertEquals(!bought, paid.isFinishing)
        }

        val home = open(null)
        seed(items = listOf(item("new", "root")))
        // On the root, message 5 with no error reloads the list, so item new, saved after opening,
        // shows, and the activity stays open.
        assertEquals(null, result(home, 5))
        assertEquals(listOf("Tnew"), titles(home))
        // In a subcollection, the same message finishes with result 5.
        assertEquals(5, result(open("sub"), 5))

        val up = open("sub")
        assertEquals(8, result(up, 8, Intent().putExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, 3)))
        // Message 8 finishes with result 8 and passes the back count on, one less: 3 becomes 2.
        assertEquals(2, shadowOf(up).resultIntent.getIntExtra(TWXActivityKit.MESSAGE_NUMBERS_OF_BACK, 0))
    }

    @Test
    fun backOnThePaywallClosesALockedCollection() {
        seed(root(), TWXCollection("paid", "p", free = false, productIdentifier = "p1"))
        val paid = open("paid")
        val started = shadowOf(paid).nextStartedActivity
        val paywall = Robolectric.buildActivity(TWXDialogActivity::class.java, started).setup().get().also { settle() }
        paywall.onBackPressedDispatcher.onBackPressed()
        assertTrue(paywall.isFinishing)
        // The paywall's own result code and intent are handed back, so the collection reacts to
        // exactly what back set.
        shadowOf(paid).receiveResult(started, shadowOf(paywall).resultCode, shadowOf(paywall).resultIntent)
        settle()
        assertTrue(paid.isFinishing)
    }

    @Test
    fun tapOpensTheTargetCollection() {
        seed(root(), TWXCollection("sub", "p"), items = listOf(item("a", "root", "sub"), item("s", "sub")))
        val home = open(Intent())
        // Item a targets sub, so tapping it starts a new collection activity.
        cells(home)[0].performClick()
        val started = shadowOf(home).nextStartedActivity
        val sub = open(started)
        assertEquals(listOf("Ts"), titles(sub))
        // The new activity lists sub's item and takes the tapped item's title as its own.
        assertEquals("Ta", sub.title)

        seed(items = listOf(item("b", "root")))
        TWXActivityKit.finishWithMessage(1, sub)
        // Item b was saved while sub was open; sub finishing with message 1 makes home reload, so
        // b now follows a.
        shadowOf(home).receiveResult(started, shadowOf(sub).resultCode, shadowOf(sub).resultIntent)
        settle()
        assertEquals(listOf("Ta", "Tb"), titles(home))
    }
}
