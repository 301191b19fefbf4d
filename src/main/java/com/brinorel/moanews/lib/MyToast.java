/*
 * Shows short toasts for app messages; each of the three methods makes a Toast of the given text
 * with LENGTH_SHORT and shows it at once, so they look alike.
 */
package com.brinorel.moanews.lib;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for messages (s), information (i) and errors (e).
 */
public class MyToast {

    public static void s(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void i(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void e(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
