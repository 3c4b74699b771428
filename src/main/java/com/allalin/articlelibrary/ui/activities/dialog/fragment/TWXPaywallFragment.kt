/*
 * Inflates fragment_paywall, builds a new TWXPaywallViewModel from the dialog activity's loaded
 * data and the arguments, and ties each view to a view-model observable through bind, which fills
 * the view at once and again after each change. Clicks go straight to view-model methods, and the
 * work those methods do shows up here only through the observables. Each new view builds its own
 * view model, so bindings from an earlier view do not carry over.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXPaywallViewModel

/** The paywall, bound by hand to its [TWXPaywallViewModel]; its arguments hold "paywall_type" and "displayPaywallRestoreButton". */
class TWXPaywallFragment : Fragment() {
    lateinit var viewModel: TWXPaywallViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_paywall, container, false)
        val activity = requireActivity() as TWXDialogActivity
        val arguments = requireArguments()
        // A missing paywall_type reads as 0 and a missing restore flag as false; the activity's
        // project must be loaded, or this throws.
        viewModel = TWXPaywallViewModel(
            activity.project!!, activity.collection, activity.item, arguments.getInt("paywall_type"),
            arguments.getBoolean("displayPaywallRestoreButton"), activity, this, activity
        )
        // Hides the view when its text is null or empty, so an unset title takes no room.
        fun text(id: Int, text: String?) {
            view.findViewById<TextView>(id).text = text
            view.showChild(id, !text.isNullOrEmpty())
        }
        // Redrawn whenever the project is signalled as changed, as after EntitlementsLogoutTask
        // saves it.
        viewModel.project.bind(view) {
            text(R.id.paywall_entitlements, viewModel.entitlementsTitle)
            text(R.id.paywall_entitlements_description, viewModel.entitlementsDescription)
        }
        // Set once only, so a later change to this title is not shown.
        text(R.id.paywall_privacy_policy, viewModel.privacyPolicyTitle)
        viewModel.purchaseError.bind(view) { text(R.id.paywall_error, viewModel.purchaseError.get()) }
        viewModel.isLoading.bind(view) { view.showChild(R.id.paywall_progress, viewModel.isLoading.get()) }
        // Bound to both flags so that a change to either recomputes it: the button shows while at
        // least one is true.
        val restore = { view.showChild(R.id.paywall_restore, viewModel.hasBuyPurchases.get() || viewModel.hasSubPurchases.get()) }
        viewModel.hasBuyPurchases.bind(view, restore)
        viewModel.hasSubPurchases.bind(view, restore)
        val lists = mapOf(
            R.id.paywall_buy to "buy",
            R.id.paywall_subscribe to "subscribe",
            R.id.paywall_not_in_store_buy to "not-in-store-buy",
            R.id.paywall_not_in_store_subscribe to "not-in-store-subscribe",
        )
        viewModel.purchaseOptions.bind(view) {
            lists.forEach { (id, type) ->
                val list = view.findViewById<LinearLayout>(id)
                // Cleared before each fill, so a repeated change does not add the rows twice.
                list.removeAllViews()
                // Options that are not in the store are for a store's reviewer only.
                if (!type.startsWith("not-in-store") || viewModel.isReviewer()) {
                    TWXPaywallViewModel.addItems(list, viewModel.purchaseOptions.get(), viewModel.onPurchaseOptionsClicked, type)
                }
            }
        }
        view.findViewById<View>(R.id.paywall_entitlements).setOnClickListener { viewModel.onClickEntitlements(it) }
        view.findViewById<View>(R.id.paywall_restore).setOnClickListener { viewModel.onRestorePurchases() }
        view.findViewById<View>(R.id.paywall_privacy_policy).setOnClickListener { viewModel.goToPrivacyPolicy() }
        view.findViewById<View>(R.id.paywall_settings).setOnClickListener { viewModel.goToSettings() }
        return view
    }
}
