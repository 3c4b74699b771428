/*
 * Hands one result of type T to a callback; T is contravariant.
 */
package com.allalin.articlelibrary.data.callbacks

interface TWXCallbackWithResult<in T> {
    fun callback(result: T)
}
