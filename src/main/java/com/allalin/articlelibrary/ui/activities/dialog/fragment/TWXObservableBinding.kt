package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.view.View
import androidx.databinding.Observable

/** Runs [update] now and, on the main thread, each time the observable changes: a hand-made binding. */
fun Observable.bind(view: View, update: () -> Unit) {
    update()
    addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable?, propertyId: Int) {
            view.post(update)
        }
    })
}

/** Shows the child view [id], or takes it out of the layout. */
fun View.showChild(id: Int, shown: Boolean) {
    findViewById<View>(id).visibility = if (shown) View.VISIBLE else View.GONE
}
