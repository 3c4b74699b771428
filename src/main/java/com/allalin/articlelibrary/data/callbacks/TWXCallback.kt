/*
 * A callback with no arguments and no result, called when some work ends.
 */
package com.allalin.articlelibrary.data.callbacks

interface TWXCallback {
    fun callback()
}
