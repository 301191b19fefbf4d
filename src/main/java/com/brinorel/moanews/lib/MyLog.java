package com.brinorel.moanews.lib;

import android.util.Log;

/**
 * Debug log of the app; one-argument calls go under the app's own tag.
 */
public class MyLog {

    private static final String TAG = "MOANEWS";

    public static void d(String msg) {
        // String.valueOf hands Log a null message as the text "null" instead of null itself.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
