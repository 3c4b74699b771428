/*
 * Inflates fragment_settings and builds a TWXSettingsViewModel from the dialog activity's data,
 * where the project may be null. Each row's click calls one view-model method. The rows that
 * depend on purchases and loading are bound to the view model's observables, while the other rows,
 * the analytics switch and the version texts are read once, when the view is made.
 */
package com.allalin.articlelibrary.ui.activities.dialog.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.allalin.articlelibrary.R
import com.allalin.articlelibrary.ui.activities.dialog.TWXDialogActivity
import com.allalin.articlelibrary.ui.activities.dialog.viewmodel.TWXSettingsViewModel

/** The settings screen, bound by hand to its [TWXSettingsViewModel]. */
class TWXSettingsFragment : Fragment() {
    lateinit var viewModel: TWXSettingsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_settings, container, false)
        val activity = requireActivity() as TWXDialogActivity
        viewModel = TWXSettingsViewModel(activity.project, activity.collection, activity.item, activity, this, activity)
        // Every id here must exist in fragment_settings, because the click listener is set on the
        // found view without a null check.
        val actions = mapOf(
            R.id.settings_privacy_policy to viewModel::goToPrivacyPolicy,
            R.id.settings_subscriptions to viewModel::goToSubscriptions,
            R.id.settings_restore_purchases to viewModel::restorePreviousPurchases,
            R.id.settings_support to viewModel::goToSupportSite,
            R.id.settings_report_problem to viewModel::goToReportAProblem,
            R.id.settings_register_test_device to viewModel::registerTestDevice,
            R.id.settings_advanced_filter_log to viewModel::showAdvancedFilterLog,
            R.id.settings_disk_usage to viewModel::calculateDiskUsage,
            R.id.settings_clean_cache to viewModel::cleanUpCache,
            R.id.settings_export_database to viewModel::exportDatabase,
            R.id.settings_export_search_database to viewModel::exportSearchDatabase,
            R.id.settings_export_cache to viewModel::exportCache,
            R.id.settings_crash to viewModel::crashTheApp,
        )
        actions.forEach { (id, action) -> view.findViewById<View>(id).setOnClickListener { action() } }

        val privacyPolicy = view.findViewById<TextView>(R.id.settings_privacy_policy)
        privacyPolicy.text = viewModel.getPrivacyPolicyTitle()
        // The privacy policy row is hidden when the view model gives no title.
        view.showChild(R.id.settings_privacy_policy, !privacyPolicy.text.isNullOrEmpty())
        view.showChild(R.id.settings_advanced_filter_log, viewModel.getHasAdvancedFilterLog())
        view.showChild(R.id.settings_notifications, viewModel.isNotificationEnabled())
        // Reruns each time hasPurchases changes. The simulated-purchases row has its own getter
        // but is read again on each run.
        viewModel.hasPurchases.bind(view) {
            view.showChild(R.id.settings_subscriptions, viewModel.hasPurchases.get())
            view.showChild(R.id.settings_restore_purchases, viewModel.hasPurchases.get())
            view.showChild(R.id.settings_simulated_purchases, viewModel.getShouldSimulateAppPurchases())
        }
        viewModel.isLoading.bind(view) { view.showChild(R.id.settings_progress, viewModel.isLoading.get()) }

        val analytics = view.findViewById<Switch>(R.id.settings_analytics)
        // The switch is checked before its listener is set, so loading the saved value does not
        // call setAnalyticsEnabled back.
        analytics.isChecked = viewModel.getAnalyticsEnabled()
        analytics.setOnCheckedChangeListener { _, enabled -> viewModel.setAnalyticsEnabled(enabled) }
        view.findViewById<TextView>(R.id.settings_version).text = viewModel.getVersionInfo()
        view.findViewById<TextView>(R.id.settings_copyright).text = viewModel.getCopyrightInfo()
        return view
    }
}
