package com.allalin.articlelibrary.ui.activities.dialog.viewmodel

import com.allalin.articlelibrary.data.callbacks.TWXCallback

/** Shows the progress view once the reviewer read the test-purchase message, until the purchase closes the paywall. */
class ReviewerPurchaseCallback(private val viewModel: TWXPaywallViewModel) : TWXCallback {
    override fun callback() {
        viewModel.isLoading.set(true)
    }
}
