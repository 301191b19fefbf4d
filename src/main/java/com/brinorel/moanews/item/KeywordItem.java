package com.brinorel.moanews.item;

/**
 * Plain holder with an int seq, a deviceId and a keyword String.
 */
public class KeywordItem {
    public int seq;
    public String deviceId;
    public String keyword;
}
