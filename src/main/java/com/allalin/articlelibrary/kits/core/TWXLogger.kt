/*
 * Writes errors and info to the Android log under one tag; error with a null text logs empty text.
 */
package com.allalin.articlelibrary.kits.core

import android.util.Log

object TWXLogger {
    private const val TAG = "TWXLogger"

    fun error(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
    }

    fun error(message: String?) {
        Log.e(TAG, message ?: "")
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }
}
