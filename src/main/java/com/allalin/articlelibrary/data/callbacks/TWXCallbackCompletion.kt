package com.allalin.articlelibrary.data.callbacks

/** Completes with an error or status text; null where there is nothing to tell. */
interface TWXCallbackCompletion {
    fun complete(error: String?)
}
