// Stand-in for Google Play Billing (not served): hears whether the store connected.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
