package com.brinorel.moanews.item;

/**
 * Public-field holder for a news row tied to stocks, carrying member fields, a stockMemo, an
 * isLike flag and an int myNewsSeq.
 */
public class NewsStockItem {
    public int seq;
    public String search;
    public String title;
    public String url;
    public String imageUrl;
    public String imageAlt;
    public String summary;
    public String writing;
    public String newsDate;
    public String stocks;
    public String regDate;
    public String memberDeviceId;
    public String memberName;
    public String stockMemo;
    public boolean isLike;
    public int myNewsSeq;
}
