/*
 * Loads its rows on the database thread and shows them on the main thread. onCreate queries the
 * project, collection and item into the properties, then show picks an adapter and opens the
 * paywall when the collection is locked. reloadData then feeds the adapter, and the empty text and
 * progress view answer the adapter's size. Each launch records its request code before starting a
 * screen. The launcher's result goes back to the database thread with that code, which then
 * returns to REQUEST_ITEM.
 */
package com.allalin.articlelibrary.ui.activities.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.doOnNextLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXItemStyle
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.TWXAlerter
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.collection.base.adapter.TWXBaseCollectionAdapter
import com.allalin.articlelibrary.ui.collection.browse.adapter.TWXCollectionViewLayoutAdapter
import com.allalin.articlelibrary.ui.collection.downloads.adapter.TWXDownloadCollectionsViewLayoutAdapter
import com.allalin.pageslibrary.layoutManager.TWXFreeFlowLayoutManager
import com.allalin.pageslibrary.models.interfaces.TWXWebViewListener

/**
 * The launcher: shows the collection that its intent names, else the first project's root
 * collection; in downloads mode ([EXTRA_DOWNLOADS]) the items that open offline collections.
 * Every screen it opens reports back through [TWXDetailCollectionActivityLauncherCallback].
 */
class TWXDetailCollectionActivity : FragmentActivity(), TWXBaseCollectionAdapter.CollectionAdapterListener,
    TWXWebViewListener {
    /**
     * Written on the database thread in onCreate and read on the main thread from show on; null
     * until then, or when no row matches.
     */
    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var contentItem: TWXContentItem? = null
    val context: Context get() = this

    /** Opened from another screen, which waits for its result. */
    val showBackButton get() = callingActivity != null

    /**
     * Read from the intent on each use; false when the extra is absent.
     */
    private val downloads get() = intent.getBooleanExtra(EXTRA_DOWNLOADS, false)
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: TextView
    private lateinit var progress: View
    /**
     * Null until show runs; reloadData does nothing while it is null.
     */
    private var adapter: TWXBaseCollectionAdapter? = null

    /** The request code of the screen last opened, handed on with its result. */
    private var requestCode = REQUEST_ITEM
    /**
     * Registered as the activity is built, as the Activity Result API needs before the activity
     * starts. Each result goes to the database thread with the request code of the latest launch.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        TWXDatabaseHelper.executeTask(
            this, TWXDetailCollectionActivityLauncherCallback(this, result.data, result.resultCode, requestCode)
        )
        // The adapter launches items without telling this activity.
        requestCode = REQUEST_ITEM
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_collection)
        recyclerView = findViewById(R.id.collection_recycler)
        recyclerView.layoutManager = TWXFreeFlowLayoutManager()
        emptyView = findViewById(R.id.collection_empty)
        progress = findViewById(R.id.collection_progress)
        // The extras pick the rows: no project id takes the first project, and no collection id
        // takes that project's root collection.
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                val projectId = intent.getStringExtra(EXTRA_PROJECT_ID)
                val collectionId = intent.getStringExtra(EXTRA_COLLECTION_ID)
                project = if (projectId != null) database.projectsDao().getProjectById(projectId) else database.projectsDao().getFirst()
                collection = if (collectionId != null) database.collectionsDao().getById(collectionId) else database.collectionsDao().getRoot(project?.id)
                // A missing item id finds no row, so contentItem stays null and the current title
                // is kept.
                contentItem = database.itemDao().getById(intent.getStringExtra(EXTRA_ITEM_ID))
                return null
            }

            override fun onResult(result: Any?) {
                // onResult runs on the main thread, so show may touch the views.
                show()
            }
        })
    }

    private fun show() {
        // Downloads mode shows the downloads title; otherwise the item's title.
        setOptionActionBar(showBackButton, if (downloads) getString(R.string.downloads) else contentItem?.title)
        // Local copies let the compiler smart-cast the mutable properties.
        val project = project
        val collection = collection
        // A missing project or collection shows the empty text and builds no adapter.
        if (project == null || collection == null) {
            showEmpty(R.string.collection_empty)
            return
        }
        // Example: free false, not bought and a token of "" open the paywall, while free null or
        // true never does. show goes on after the launch, so the adapter is set either way.
        if (!downloads && collection.isFree() == false && !collection.isPurchased(this) && !project.hasEntitlementToken()) {
            // Dialog screen 4; its result comes back with REQUEST_PAYWALL.
            launch(
                dialogIntent(4).putExtra("paywall_type", 1).putExtra("displayPaywallRestoreButton", true),
                REQUEST_PAYWALL
            )
        }
        adapter = if (downloads) {
            TWXDownloadCollectionsViewLayoutAdapter(TAG, project, this, this, this, launcher)
        } else {
            TWXCollectionViewLayoutAdapter(TAG, project, this, this, this, launcher)
        }
        recyclerView.adapter = adapter
        reloadData()
    }

    fun reloadData() {
        // Copying the property lets when smart-cast it; a null adapter does nothing.
        when (val adapter = adapter) {
            is TWXCollectionViewLayoutAdapter ->
                adapter.updateCollectionAndStyle(collection, collection?.style, project?.entitlementToken)
            is TWXDownloadCollectionsViewLayoutAdapter -> adapter.updateCollectionAndStyle(
                collection?.style, TWXItemStyle("default", 120), project?.entitlementToken,
                object : TWXCallbackCompletion {
                    // NOTHING DOWNLOADED comes from the database thread.
                    override fun complete(error: String?) = runOnUiThread {
                        // Only the adapter's nothingDownloaded text shows the empty text; null or
                        // other errors change nothing here.
                        if (error == TWXDownloadCollectionsViewLayoutAdapter.nothingDownloaded) {
                            showEmpty(R.string.nothing_downloaded)
                        }
                    }
                })
        }
    }

    fun forceFullReloadWithHUD() {
        // The progress view stays until showEmpty hides it, as onNewSize does.
        progress.visibility = View.VISIBLE
        reloadData()
    }

    fun setOptionActionBar(showBack: Boolean, title: String?) {
        actionBar?.setDisplayHomeAsUpEnabled(showBack)
        // A null title keeps the one shown.
        if (title != null) this.title = title
    }

    /** Tells the user and closes for the invalid app key error; false for any other error. */
    fun isInvalidAppKeyException(error: String): Boolean {
        // The match is exact and case-sensitive: "invalid app key" returns false.
        if (error != INVALID_APP_KEY_EXCEPTION) return false
        Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        finish()
        return true
    }

    fun displayError(error: String) {
        TWXAlerter.showError(error, this)
    }

    /** The layout had no width yet: the items are loaded again once it is laid out. */
    override fun reloadRecyclerView() {
        // doOnNextLayout fires once, so each call queues a single reload.
        recyclerView.doOnNextLayout { reloadData() }
    }

    override fun onNewSize(size: Int, animated: Boolean, tag: String) {
        // Size 0 shows the empty text and any other size hides it; both hide the progress view.
        showEmpty(if (size == 0) R.string.collection_empty else null)
    }

    private fun showEmpty(text: Int?) {
        progress.visibility = View.GONE
        emptyView.visibility = if (text == null) View.GONE else View.VISIBLE
        if (text != null) emptyView.setText(text)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_detail_collection, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Settings open as dialog screen 0 and answer with REQUEST_SETTINGS.
            R.id.menu_settings -> launch(dialogIntent(0), REQUEST_SETTINGS)
            // Opens this activity again in downloads mode for the same project and collection;
            // showBackButton is then true there.
            R.id.menu_downloads -> launch(
                Intent(this, TWXDetailCollectionActivity::class.java)
                    .putExtra(EXTRA_PROJECT_ID, project?.id)
                    .putExtra(EXTRA_COLLECTION_ID, collection?.id)
                    .putExtra(EXTRA_DOWNLOADS, true),
                REQUEST_DOWNLOADS
            )
            // The up button closes the screen.
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun launch(intent: Intent, requestCode: Int) {
        // Set before launching, since the result callback reads it and then resets it.
        this.requestCode = requestCode
        launcher.launch(intent)
    }

    /**
     * Rows not loaded yet go as null extras.
     */
    private fun dialogIntent(screen: Int) = Intent(this, TWXDialogActivity::class.java)
        .putExtra(TWXDialogActivity.EXTRA_PROJECT_ID, project?.id)
        .putExtra(TWXDialogActivity.EXTRA_COLLECTION_ID, collection?.id)
        .putExtra(TWXDialogActivity.EXTRA_ITEM_ID, contentItem?.id)
        .putExtra(TWXDialogActivity.EXTRA_SCREEN, screen)

    companion object {
        const val EXTRA_PROJECT_ID = "com.allalin.articlelibrary.PROJECT_ID"
        const val EXTRA_COLLECTION_ID = "com.allalin.articlelibrary.COLLECTION_ID"
        const val EXTRA_ITEM_ID = "com.allalin.articlelibrary.ITEM_ID"
        const val EXTRA_DOWNLOADS = "com.allalin.articlelibrary.DOWNLOADS"

        /** The error text that the platform answers for an app key it does not know. */
        const val INVALID_APP_KEY_EXCEPTION = "Invalid app key"

        // Each result carries one of these codes to TWXDetailCollectionActivityLauncherCallback;
        // the code returns to REQUEST_ITEM after each result.
        private const val REQUEST_ITEM = 1
        private const val REQUEST_SETTINGS = 2
        private const val REQUEST_DOWNLOADS = 3
        private const val REQUEST_PAYWALL = 7
        private const val TAG = "collection"
    }
}
