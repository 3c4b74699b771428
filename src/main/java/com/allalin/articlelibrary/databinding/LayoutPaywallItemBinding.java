/*
 * Binds one row of the paywall list: inflate builds the row's TextView, and setPurchaseOption
 * shows the option's title while keeping the option for getPurchaseOption.
 */
package com.allalin.articlelibrary.databinding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;
import com.allalin.articlelibrary.R;
import com.allalin.articlelibrary.data.purchase.models.TWXNewPurchaseOption;

/** The binding of R.layout.layout_paywall_item, written by hand: a row with its option's title. */
public final class LayoutPaywallItemBinding {
    private final TextView root;
    private TWXNewPurchaseOption purchaseOption;

    private LayoutPaywallItemBinding(TextView root) {
        this.root = root;
    }

    public static LayoutPaywallItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view the row itself, whereas inflating with
        // attach true would return the parent. The cast needs the layout's root to be a TextView.
        TextView root = (TextView) inflater.inflate(R.layout.layout_paywall_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new LayoutPaywallItemBinding(root);
    }

    public TextView getRoot() {
        return root;
    }

    public TWXNewPurchaseOption getPurchaseOption() {
        return purchaseOption;
    }

    public void setPurchaseOption(TWXNewPurchaseOption purchaseOption) {
        this.purchaseOption = purchaseOption;
        // A null option clears the text.
        root.setText(purchaseOption == null ? null : purchaseOption.getPurchaseTitle());
    }
}
