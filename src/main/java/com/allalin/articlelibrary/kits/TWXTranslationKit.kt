/*
 * Looks up a string resource by its id for the given context.
 */
package com.allalin.articlelibrary.kits

import android.content.Context

object TWXTranslationKit {
    fun translate(context: Context, id: Int): String = context.getString(id)
}
