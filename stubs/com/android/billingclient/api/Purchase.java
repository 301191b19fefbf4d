package com.android.billingclient.api;

import java.util.List;

// Stand-in for Play Billing 3.x (no served version has this API, e.g. getSku()).
public class Purchase {
    private final String sku;
    private final String orderId;
    private final String purchaseToken;

    Purchase(String sku, String orderId, String purchaseToken) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    // Only completed purchases are ever made here.
    public int getPurchaseState() {
        // Always PURCHASED in this stub, unlike Play Billing, where a purchase awaiting payment
        // reports PENDING instead.
        return PurchaseState.PURCHASED;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", purchaseToken=" + purchaseToken + "}";
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
