package com.brinorel.moanews.item;

/**
 * Plain holder for a lecture row: text fields, a url, an image url and two int counters.
 */
public class LectureItem {
    public int seq;
    public String title;
    public String summary;
    public String url;
    public String imageUrl;
    public int viewCnt;
    public int likeCnt;
}
