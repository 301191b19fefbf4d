package com.google.android.gms.ads;

// Stand-in for Google Mobile Ads (no served version has the API the app uses).
public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
