package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads (no served version has the API the app uses). Carries nothing.
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
