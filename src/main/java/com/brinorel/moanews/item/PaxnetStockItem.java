package com.brinorel.moanews.item;

/**
 * Public-field holder for one post; urlSeq is a long while seq is an int, and every date is a
 * String.
 */
public class PaxnetStockItem {
    public int seq;
    public long urlSeq;
    public String stock;
    public String title;
    public String content;
    public String url;
    public String writer;
    public String writingDate;
    public String regDate;
    public String displayRegDate;
}
