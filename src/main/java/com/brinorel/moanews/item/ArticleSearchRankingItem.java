package com.brinorel.moanews.item;

/**
 * Plain holder that pairs a search String with an int cnt.
 */
public class ArticleSearchRankingItem {
    public String search;
    public int cnt;
}
