package com.brinorel.moanews.item;

/**
 * Plain holder with an int seq, a title, a url, an imageName and an int viewCnt.
 */
public class NewsPaperItem {
    public int seq;
    public String title;
    public String url;
    public String imageName;
    public int viewCnt;
}
