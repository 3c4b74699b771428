// Stand-in for Google Play Billing (not served). There is no store here: it answers as for a user
// who paid nothing, connected with no purchases to restore, and a purchase does not go through.
// Only a test's own call to answerForTest makes it answer otherwise.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private static int connectionCode = BillingResponseCode.OK;
    private static List<Purchase> purchases = new ArrayList<>();
    private static int purchaseCode = BillingResponseCode.BILLING_UNAVAILABLE;

    private final PurchasesUpdatedListener listener;

    public BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: how the store answers from now on; (OK, none, BILLING_UNAVAILABLE) is the unpaid default. */
    public static void answerForTest(int connectionCode, List<Purchase> purchases, int purchaseCode) {
        BillingClient.connectionCode = connectionCode;
        BillingClient.purchases = purchases;
        BillingClient.purchaseCode = purchaseCode;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(connectionCode));
    }

    public void queryPurchases(PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(new BillingResult(connectionCode), new ArrayList<>(purchases));
    }

    /** The purchase flow for a product: the listener hears its answer, with the purchase when it went through. */
    public void launchBillingFlow(Activity activity, String productIdentifier) {
        List<Purchase> bought = purchaseCode == BillingResponseCode.OK ? Collections.singletonList(new Purchase(Collections.singletonList(productIdentifier))) : null;
        listener.onPurchasesUpdated(new BillingResult(purchaseCode), bought);
    }
}
