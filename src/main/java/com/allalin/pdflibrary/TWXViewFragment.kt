package com.allalin.pdflibrary

import com.allalin.pdflibrary.list.TWXPageViewAdapter

/**
 * Only its listener is used here: an activity that hosts [TWXPageFragment] implements it to
 * receive the tapped page.
 */
class TWXViewFragment {
    interface ViewFragmentListener : TWXPageViewAdapter.TWXPageViewListener
}
