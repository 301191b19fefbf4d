/*
 * Stateless string helpers behind a lazily created singleton: blank checks, prefix cutting, number
 * and duration formatting, lenient integer parsing and an MD5 hex digest.
 */
package com.brinorel.moanews.lib;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.DecimalFormat;

public class StringLib {
    public final String TAG = StringLib.class.getSimpleName();
    private static String PHONE_NUMBER;
    private volatile static StringLib instance = null;

    protected StringLib() {
    }

    public static StringLib getInstance() {
        if (instance == null) {
            synchronized (StringLib.class) {
                if (instance == null) {
                    instance = new StringLib();
                }
            }
        }

        return instance;
    }

    /**
     * Only null and the empty string count as blank, so a string holding only spaces does not.
     */
    public boolean isBlank(String str){
        if (str == null || str.equals("")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Keeps the first ten characters, the length of a YYYY-MM-DD prefix; blank or shorter input
     * becomes the empty string, never null.
     */
    public String getDateYMD(String str){
        if (isBlank(str) == false && str.length() >= 10){
            str = str.substring(0, 10);
        }else {
            str = "";
        }

        return str;
    }

    /**
     * Returns null, and any string no longer than length, unchanged; a negative length on a
     * non-null string makes substring throw.
     */
    public String getSubString(String str, int length){
        if (str != null && str.length() > length){
            str = str.substring(0, length);
        }

        return str;
    }

    public String getCommaString(int value){
        // Groups thousands with the default locale's separator, so 1234567 gives 1,234,567 and 0
        // gives 0.
        DecimalFormat myFormatter = new DecimalFormat("###,###");
        return myFormatter.format(value);
    }

    public String getHourMinutes(int minutes){
        int h = minutes / 60;
        int m = minutes % 60;

        return h + "시간 " + m + "분";
    }

    /**
     * Null, surrounding spaces, decimals and values beyond the int range all throw
     * NumberFormatException and yield 0, the same as a real "0".
     */
    public int getInt(String str){
        int value = 0;

        try {
            value = Integer.parseInt(str);
        } catch(NumberFormatException nfe) {
            value = 0;
        }

        return value;
    }

    public String md5(final String s) {
        final String MD5 = "MD5";
        MessageDigest digest;
        try {
            // Create MD5 Hash
            digest = java.security.MessageDigest
                    .getInstance(MD5);
        } catch (Exception e) {
            return null;
        }
        digest.update(s.getBytes());

        // Create Hex String, zero-padded to 32 characters
        String hexString = new BigInteger(1, digest.digest()).toString(16);
        while (hexString.length() < 32) {
            hexString = "0" + hexString;
        }
        return hexString;
    }
}
