package com.android.billingclient.api;

import java.util.List;

// Stand-in for Play Billing 3.x (no served version has this API).
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
