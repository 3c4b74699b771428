// Stand-in for Google Play Billing (not served): a purchase of one or more store products.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final List<String> products;

    public Purchase(List<String> products) {
        this.products = products;
    }

    public List<String> getProducts() {
        return products;
    }
}
