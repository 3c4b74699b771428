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
