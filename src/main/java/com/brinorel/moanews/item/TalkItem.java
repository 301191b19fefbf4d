package com.brinorel.moanews.item;

/**
 * Plain holder with an int seq, a title, a summary and a url.
 */
public class TalkItem {
    public int seq;
    public String title;
    public String summary;
    public String url;
}
