// Stand-in for Google Play Billing (not served): the store's answer to a call.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** One of {@link BillingClient.BillingResponseCode}. */
    public int getResponseCode() {
        return responseCode;
    }
}
