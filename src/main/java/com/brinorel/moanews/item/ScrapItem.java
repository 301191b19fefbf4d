package com.brinorel.moanews.item;

/**
 * Public-field holder for a saved item: an otherSeq, a deviceId, a memo, an isLike flag, a viewCnt
 * and String dates.
 */
public class ScrapItem {
    public int seq;
    public String type;
    public String writing;
    public String articleDate;
    public int otherSeq;
    public String deviceId;
    public String title;
    public String summary;
    public String imageUrl;
    public String url;
    public String memo;
    public boolean isLike;
    public int viewCnt;
    public String regDate;
}
