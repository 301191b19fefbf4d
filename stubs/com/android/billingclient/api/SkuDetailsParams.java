package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Play Billing 3.x (no served version has this API).
public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus = new ArrayList<>();

        private Builder() {
        }

        public Builder setSkusList(List<String> skus) {
            this.skus = new ArrayList<>(skus);
            return this;
        }

        // Only in-app products exist here.
        public Builder setType(String type) {
            // The type is ignored here; Play Billing returns only products of the given type.
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}
