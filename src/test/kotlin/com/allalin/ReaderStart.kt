/*
 * Picks a screen and its launch intent from system properties, starts that activity, lets queued
 * work finish, then walks the window's view tree and prints each visible, non-empty text.
 */
package com.allalin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allalin.articlelibrary.settle
import com.allalin.articlelibrary.ui.activities.detail.TWXDetailCollectionActivity
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.pdflibrary.TWXPdfReaderActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts one screen of the app with Robolectric as the host and prints the texts it shows; run
 * only by name, as the README says: -Dtest=ReaderStart -Dstart=collection, -Dstart=settings, or
 * -Dstart=pdf -Dpdf=FILE.
 */
@RunWith(RobolectricTestRunner::class)
class ReaderStart {
    @Test
    fun start() {
        // A missing or unknown start value fails the run, with that value in the message.
        val (screen, intent) = when (val start = System.getProperty("start")) {
            "collection" -> TWXDetailCollectionActivity::class.java to Intent()
            "pdf" -> TWXPdfReaderActivity::class.java to
                Intent(Intent.ACTION_VIEW, Uri.fromFile(File(System.getProperty("pdf"))))
            "settings" -> TWXDialogActivity::class.java to Intent()
            else -> error("unknown start: $start")
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // printing.
        val activity: Activity = Robolectric.buildActivity(screen, intent).setup().get()
        // Drains the database thread and the main looper, so texts loaded in the background are on
        // screen when printed.
        settle()
        println("== ${screen.simpleName}")
        print(activity.window.decorView)
    }

    private fun print(view: View) {
        // isShown is false for a view hidden itself or under a hidden parent.
        if (view is TextView && view.isShown && view.text.isNotEmpty()) println(view.text)
        // Depth first, so texts print in the order their views are nested.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
