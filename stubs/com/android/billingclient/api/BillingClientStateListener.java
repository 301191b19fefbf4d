package com.android.billingclient.api;

// Stand-in for Play Billing 3.x (no served version has this API).
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
