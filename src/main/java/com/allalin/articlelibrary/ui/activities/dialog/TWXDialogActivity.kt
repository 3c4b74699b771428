package com.allalin.articlelibrary.ui.activities.dialog

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.allalin.articlelibrary.data.room.RoomCallback
import com.allalin.articlelibrary.data.room.TWXDatabase
import com.allalin.articlelibrary.data.room.TWXDatabaseHelper
import com.allalin.articlelibrary.data.room.models.TWXCollection
import com.allalin.articlelibrary.data.room.models.TWXContentItem
import com.allalin.articlelibrary.data.room.models.TWXProject
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXLoginFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXPaywallFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXReportProblemFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXSettingsFragment
import com.allalin.articlelibrary.ui.activities.dialog.fragment.TWXWebViewFragment
import com.allalin.articlelibrary.ui.viewmodel.TWXFragmentSwitcher

/**
 * The settings and paywall screens. Loads the project, collection and item that its intent
 * names, then shows the screen [EXTRA_SCREEN] with the intent's extras as its arguments.
 */
class TWXDialogActivity : FragmentActivity(), TWXFragmentSwitcher {
    var project: TWXProject? = null
    var collection: TWXCollection? = null
    var item: TWXContentItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The screens need the loaded data, so they are built anew instead of restored.
        super.onCreate(null)
        // A paywall flow ends with message 3 however it closes, so the screen below checks the purchase.
        if (intent.getIntExtra(EXTRA_SCREEN, 0) == 4) setResult(3)
        TWXDatabaseHelper.executeTask(this, object : RoomCallback<Any> {
            override fun executeQuery(database: TWXDatabase): Any? {
                project = database.projectsDao().getProjectById(intent.getStringExtra(EXTRA_PROJECT_ID))
                collection = database.collectionsDao().getById(intent.getStringExtra(EXTRA_COLLECTION_ID))
                item = database.itemDao().getById(intent.getStringExtra(EXTRA_ITEM_ID))
                return null
            }

            override fun onResult(result: Any?) {
                switchFragment(intent.getIntExtra(EXTRA_SCREEN, 0), null, intent.extras)
            }
        })
    }

    /** 0 settings, 1 report a problem, 2 entitlements login, 4 paywall, 5 the web page at the bundle's "url.webview". */
    override fun switchFragment(index: Int, tag: String?, bundle: Bundle?) {
        val fragment: Fragment = when (index) {
            0 -> TWXSettingsFragment()
            1 -> TWXReportProblemFragment()
            2 -> TWXLoginFragment()
            4 -> TWXPaywallFragment()
            5 -> TWXWebViewFragment()
            else -> return
        }
        fragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment, tag)
        // Back closes the first screen; a later one returns to the screen before.
        if (supportFragmentManager.fragments.isNotEmpty()) transaction.addToBackStack(tag)
        transaction.commit()
    }

    companion object {
        const val EXTRA_PROJECT_ID = "com.allalin.articlelibrary.PROJECT_ID"
        const val EXTRA_COLLECTION_ID = "com.allalin.articlelibrary.COLLECTION_ID"
        const val EXTRA_ITEM_ID = "com.allalin.articlelibrary.ITEM_ID"
        const val EXTRA_SCREEN = "com.allalin.articlelibrary.SCREEN"
    }
}
