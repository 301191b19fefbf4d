package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Stand-in for Play Billing 3.x (no served version has this API). It answers unpaid: setup and
// product details work, but no purchase is ever made unless a test calls setTestPurchase.
// Callbacks are answered at once, on the caller's thread.
public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    // The products the store offers, with their prices.
    private static final Map<String, String> CATALOGUE = new LinkedHashMap<>();

    static {
        CATALOGUE.put("moa1000", "₩1,000");
        CATALOGUE.put("moa2000", "₩2,000");
    }

    private static Purchase testPurchase;

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only: the next launchBillingFlow for this sku reports OK with a purchased Purchase
     * of these ids (once), instead of USER_CANCELED. A null sku clears it.
     */
    public static void setTestPurchase(String sku, String orderId, String purchaseToken) {
        testPurchase = sku == null ? null : new Purchase(sku, orderId, purchaseToken);
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            if (CATALOGUE.containsKey(sku)) {
                details.add(new SkuDetails(sku, CATALOGUE.get(sku)));
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.skuDetails == null ? null : params.skuDetails.getSku();
        Purchase purchase = testPurchase;
        if (listener != null) {
            if (purchase != null && purchase.getSku().equals(sku)) {
                testPurchase = null;
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                        Collections.singletonList(purchase));
            } else {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }

    /**
     * Always empty here, unlike Play Billing, which returns the owned purchases the Play Store has
     * cached.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(Collections.<Purchase>emptyList());
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even without a listener or enablePendingPurchases, unlike Play Billing 3.x, which
         * throws for either.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
