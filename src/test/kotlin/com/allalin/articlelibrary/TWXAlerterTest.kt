/*
 * Checks the dialogs TWXAlerter shows through Robolectric's shadows: the title and message each
 * call sets, that button clicks reach the given callbacks, and how each overload handles a null
 * activity.
 */
package com.allalin.articlelibrary

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.ui.TWXAlerter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TWXAlerterTest {
    /**
     * JUnit creates a new test instance for each test, so each test gets its own resumed activity.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The dialog most recently shown; a call that shows nothing leaves the earlier one here.
     */
    private fun latest() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun click(which: Int) {
        latest().getButton(which).performClick()
        // Runs any work the click posted to the main looper before the asserts read its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun messagesAndErrors() {
        var called = false
        TWXAlerter.showMessage(R.string.app_name, activity, object : TWXCallback {
            override fun callback() {
                called = true
            }
        })
        assertEquals("Reader", shadowOf(latest()).message)
        // A message-only call leaves the title empty.
        assertEquals("", shadowOf(latest()).title)
        click(BUTTON_POSITIVE)
        assertTrue(called)

        TWXAlerter.showError("Broken", activity)
        assertEquals("Error", shadowOf(latest()).title)
        assertEquals("Broken", shadowOf(latest()).message)

        val shown = latest()
        // With a null activity, the string overload shows nothing, so the same dialog stays
        // latest, while the resource-id overloads below throw NullPointerException.
        TWXAlerter.showError("Unseen", null)
        assertSame(shown, latest())
        assertThrows(NullPointerException::class.java) { TWXAlerter.showError(R.string.app_name, null) }
        assertThrows(NullPointerException::class.java) { TWXAlerter.showMessage(R.string.app_name, R.string.app_name, null, null) }
    }

    @Test
    fun okCancelReportsTheButton() {
        val answers = mutableListOf<String?>()
        val completion = object : TWXCallbackCompletion {
            override fun complete(error: String?) {
                answers += error
            }
        }
        TWXAlerter.showOkCancel("Delete", "Sure?", activity, "Yes", "No", completion)
        click(BUTTON_POSITIVE)
        TWXAlerter.showOkCancel("Delete", "Sure?", activity, "Yes", "No", completion)
        click(BUTTON_NEGATIVE)
        // Each click reports through complete, in click order: the positive button gives "OK", the
        // negative "CANCEL".
        assertEquals(listOf("OK", "CANCEL"), answers)
    }
}
