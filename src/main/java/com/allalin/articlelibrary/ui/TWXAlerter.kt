/*
 * Shows modal alert dialogs (plain messages, errors and a two-button confirmation) styled with the
 * theme from TWXThemeKit, with text resolved through TWXTranslationKit. The showMessage overloads
 * that take resource ids resolve them and pass the result on to showOpenMessage or to the
 * title-plus-id variant. Each end method builds an AlertDialog.Builder, shows the dialog and logs
 * any exception from show instead of throwing it. Button presses report back by launching the
 * given callback on the main dispatcher in a new coroutine scope. A null context makes the end
 * methods do nothing, but the id overloads that use context!! throw before reaching them.
 */
package com.allalin.articlelibrary.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.TextUtils
import android.widget.LinearLayout
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.data.callbacks.TWXCallback
import com.allalin.articlelibrary.data.callbacks.TWXCallbackCompletion
import com.allalin.articlelibrary.kits.TWXThemeKit
import com.allalin.articlelibrary.kits.TWXTranslationKit
import com.allalin.articlelibrary.kits.core.TWXLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object TWXAlerter {
    fun showMessage(messageId: Int, context: Context) {
        // The empty title fails the isEmpty check in the title-plus-id variant, so the dialog has
        // no title bar text.
        showMessage("", messageId, context, null)
    }

    fun showMessage(messageId: Int, context: Context, completionCallback: TWXCallback?) {
        showMessage("", messageId, context, completionCallback)
    }

    /**
     * Both ids are translated here, so a null context throws at context!! instead of being ignored
     * downstream.
     */
    fun showMessage(title: Int, message: Int, context: Context?, completionCallback: TWXCallback?) {
        showMessage(
            TWXTranslationKit.translate(context!!, title),
            TWXTranslationKit.translate(context, message), context, completionCallback
        )
    }

    fun showMessage(title: String, message: String, context: Context?, completionCallback: TWXCallback?) {
        showOpenMessage(title, message, context, completionCallback)
    }

    /**
     * Title and message are added only when non-empty, so a translation that yields an empty
     * string gives a dialog with just the OK button.
     */
    fun showMessage(title: String, messageId: Int, context: Context?, completionCallback: TWXCallback? = null) {
        if (context != null) {
            val message = TWXTranslationKit.translate(context, messageId)
            val dialogTheme = TWXThemeKit.dialogTheme()
            val builder = AlertDialog.Builder(context, dialogTheme)
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title)
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message)
            }
            // Dispatchers.Main queues the launched coroutine, so the callback runs in a later
            // main-thread pass after this click handler has returned.
            builder.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            }
            val alert = builder.create()
            try {
                alert.show()
                // This only blocks dismissal by tapping outside the dialog. If the dialog is
                // cancelled another way, such as with the back button, the OK handler and its
                // callback never run.
                alert.setCanceledOnTouchOutside(false)
            } catch (ex: Exception) {
                TWXLogger.error(ex)
            }
        }
    }

    /**
     * Unlike the id variant, title and message are set even when empty, and a null message is
     * passed straight to the builder.
     */
    fun showOpenMessage(title: String, message: String?, context: Context?, completionCallback: TWXCallback?) {
        val dialogTheme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, dialogTheme)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            }
            val alert = builder.create()
            try {
                alert.show()
                alert.setCanceledOnTouchOutside(false)
            } catch (ex: Exception) {
                TWXLogger.error(ex)
            }
        }
    }

    fun showError(error: String?, context: Context?) {
        showError(error, context, null)
    }

    fun showError(errorMessageId: Int, context: Context?) {
        showError(
            TWXTranslationKit.translate(
                context!!,
                errorMessageId
            ), context, null
        )
    }

    /**
     * The title is always the translated error_alert_title string. Touch-outside cancelling is not
     * turned off here, unlike in the message methods.
     */
    fun showError(error: CharSequence?, context: Context?, completionCallback: TWXCallback?) {
        val dialogTheme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, dialogTheme)
            builder.setTitle(
                TWXTranslationKit.translate(
                    context,
                    R.string.error_alert_title
                )
            )
            builder.setMessage(error)
            builder.setPositiveButton("OK") { _: DialogInterface?, _: Int ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.callback()
                }
            }
            val alert = builder.create()
            try {
                alert.show()
            } catch (ex: Exception) {
                TWXLogger.error(ex)
            }
        }
    }

    /**
     * The callback receives the fixed strings "OK" or "CANCEL" whatever the button labels are, so
     * callers should compare against those strings, not against the labels.
     */
    fun showOkCancel(
        title: String,
        message: String,
        context: Context?,
        positiveButtonText: String,
        negativeButtonText: String,
        completionCallback: TWXCallbackCompletion?
    ) {
        val dialogTheme = TWXThemeKit.dialogTheme()
        if (context != null) {
            val builder = AlertDialog.Builder(context, dialogTheme)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(positiveButtonText) { _: DialogInterface?, _: Int ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.complete("OK")
                }
            }
            builder.setNegativeButton(negativeButtonText) { _: DialogInterface?, _: Int ->
                CoroutineScope(Dispatchers.Main).launch {
                    completionCallback?.complete("CANCEL")
                }
            }
            val dialog = builder.create()
            // The styling runs in the show listener because the dialog's buttons are looked up
            // from the shown dialog. The cast assumes the button sits in a LinearLayout.
            dialog.setOnShowListener { _: DialogInterface? ->
                val okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                val noButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                val params = okButton.layoutParams as LinearLayout.LayoutParams
                params.setMargins(5, 0, 0, 0)
                // The negative button is given the positive button's own params object, so the 5
                // px left margin and any later change to it apply to both buttons.
                noButton.layoutParams = params
                noButton.setBackgroundColor(Color.WHITE)
                noButton.setTextColor(Color.BLACK)
                okButton.setBackgroundColor(Color.WHITE)
                okButton.setTextColor(Color.RED)
            }
            try {
                dialog.show()
            } catch (ex: Exception) {
                TWXLogger.error(ex)
            }
        }
    }
}
