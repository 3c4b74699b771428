package com.allalin.articlelibrary.data.callbacks

interface TWXCallbackWithResult<T> {
    fun callback(result: T)
}
