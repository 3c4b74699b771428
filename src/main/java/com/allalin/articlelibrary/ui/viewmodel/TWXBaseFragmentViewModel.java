/*
 * Holds what each screen's view model takes from its host: the project as an observable field, the
 * activity, the fragment and the switcher that changes screens.
 */
package com.allalin.articlelibrary.ui.viewmodel;

import android.app.Activity;
import androidx.databinding.ObservableField;
import com.allalin.articlelibrary.data.room.models.TWXProject;
import com.allalin.articlelibrary.kits.TWXInAppPurchasesKit;

/** What the view models of the dialog's screens share. */
public class TWXBaseFragmentViewModel<F> {
    public final ObservableField<TWXProject> project;
    public final Activity activity;
    public final F fragment;
    public final TWXFragmentSwitcher switcher;

    public TWXBaseFragmentViewModel(TWXProject project, Activity activity, F fragment, TWXFragmentSwitcher switcher) {
        // Wrapped so that bindings see a later project set through project.set.
        this.project = new ObservableField<>(project);
        this.activity = activity;
        this.fragment = fragment;
        this.switcher = switcher;
    }

    public String getString(int id, Object... args) {
        // Formats through the activity's resources, so args fill the string's placeholders in
        // order.
        return activity.getString(id, args);
    }

    /** A store's reviewer, who simulates in-app purchases. */
    public boolean isReviewer() {
        return TWXInAppPurchasesKit.INSTANCE.shouldSimulateInAppPurchases(activity);
    }
}
