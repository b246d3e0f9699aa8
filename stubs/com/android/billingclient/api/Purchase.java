// Stand-in for Google Play Billing's Purchase; the stand-in store makes none, only a test does.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;

    /**
     * The real Purchase is built from purchase JSON and a signature.
     */
    public Purchase(String sku, int purchaseState, String purchaseToken) {
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }
}
