package com.android.billingclient.api;

// Stand-in for Play Billing 3.x (no served version has this API).
public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
