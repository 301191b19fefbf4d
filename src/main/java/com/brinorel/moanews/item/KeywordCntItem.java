package com.brinorel.moanews.item;

/**
 * Plain holder that pairs a keyword String with an int cnt.
 */
public class KeywordCntItem {
    public String keyword;
    public int cnt;
}
