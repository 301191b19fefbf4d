package com.brinorel.moanews.item;

/**
 * Plain holder that pairs a search String with an int cnt.
 */
public class ThemeSearchRankingItem {
    public String search;
    public int cnt;
}
