package com.allalin.articlelibrary.kits

import android.app.Activity
import android.content.Context
import android.content.Intent

/** Closes screens with a message for the screen below: the result code carries the message. */
object TWXActivityKit {
    const val MESSAGE_NUMBERS_OF_BACK = "com.allalin.twixlreader.MESSAGE_NUMBERS_OF_BACK"

    fun finishWithMessage(message: Int, context: Context) {
        val activity = context as Activity
        activity.setResult(message)
        activity.finish()
    }

    /** Message 8: the screens below close until [numberOfBack] are gone. */
    fun finishWithNavigateUp(activity: Activity, numberOfBack: Int) {
        activity.setResult(8, Intent().putExtra(MESSAGE_NUMBERS_OF_BACK, numberOfBack))
        activity.finish()
    }
}
