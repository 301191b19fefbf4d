/*
 * Public-field holder for one article row: text fields, date strings, an isLike flag and an int
 * viewCnt, with no logic.
 */
package com.brinorel.moanews.item;

public class ArticleItem {
    public int seq;
    public String type;
    public String writing;
    public String site;
    public String title;
    public String url;
    public String imageUrl;
    public String imageAlt;
    public boolean isLike;
    public String summary;
    public String newsDate;
    public String search;
    public String regDate;
    public int viewCnt;
    public String member;
}
