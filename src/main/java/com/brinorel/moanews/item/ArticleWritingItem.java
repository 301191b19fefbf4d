package com.brinorel.moanews.item;

/**
 * Plain holder that pairs a writing String with an isCheck flag.
 */
public class ArticleWritingItem {
    public String writing;
    public boolean isCheck;
}
