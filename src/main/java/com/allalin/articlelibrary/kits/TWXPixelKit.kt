package com.allalin.articlelibrary.kits

import android.content.Context
import android.util.TypedValue

object TWXPixelKit {
    /** [dp] in pixels of the screen's density. */
    fun scaledPixel(dp: Float, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}
