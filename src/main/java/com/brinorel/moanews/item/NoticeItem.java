package com.brinorel.moanews.item;

/**
 * Plain holder with an int seq, a title, a description and a url.
 */
public class NoticeItem {
    public int seq;
    public String title;
    public String description;
    public String url;
}
