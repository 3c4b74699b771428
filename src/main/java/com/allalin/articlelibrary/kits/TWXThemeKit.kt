/*
 * Gives the platform's light Material alert dialog theme.
 */
package com.allalin.articlelibrary.kits

object TWXThemeKit {
    fun dialogTheme(): Int = android.R.style.Theme_Material_Light_Dialog_Alert
}
