package com.android.billingclient.api;

// Stand-in for Play Billing 3.x (no served version has this API).
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
