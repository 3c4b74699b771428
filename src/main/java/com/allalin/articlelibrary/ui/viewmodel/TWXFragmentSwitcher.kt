package com.allalin.articlelibrary.ui.viewmodel

import android.os.Bundle

/** Shows one of the dialog's screens by its index, with its arguments. */
interface TWXFragmentSwitcher {
    fun switchFragment(index: Int, tag: String?, bundle: Bundle?)
}
