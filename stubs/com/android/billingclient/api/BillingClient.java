// Stand-in for Google Play Billing's BillingClient: no store is reached. Setup reports OK, product
// details come from products (empty unless a test fills it), and every billing flow answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    /** The products the stand-in's store holds; only a test's own call fills it. */
    public static final List<SkuDetails> products = new ArrayList<>();
    /** What was asked of the stand-in: the SKUs of started billing flows, the tokens consumed. */
    public static final List<String> launchedSkus = new ArrayList<>();
    public static final List<String> consumedTokens = new ArrayList<>();

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    // Answers come later on the main thread, as from the real service.
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Matches are returned in the order of the asked SKUs, whatever product type the params named.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            for (SkuDetails product : products) {
                if (product.getSku().equals(sku)) {
                    details.add(product);
                }
            }
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Unlike the real client, no purchase screen appears; the SKU is only recorded and OK returned
     * at once.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        launchedSkus.add(params.getSkuDetails().getSku());
        handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), Collections.emptyList()));
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * The real client asks Play to consume the token; here it is only recorded.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        consumedTokens.add(params.getPurchaseToken());
        handler.post(() -> responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken()));
    }
}
