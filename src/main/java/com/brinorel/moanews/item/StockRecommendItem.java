/*
 * Public-field holder for one recommendation entry of up to five stock Strings, with counters, an
 * isMyRecommend flag and dates kept as Strings.
 */
package com.brinorel.moanews.item;

import org.parceler.Parcel;

/**
 * StockRecommendItem$$Parcelable copies these fields one by one, so a field added here is lost in
 * a Parcel until it is added to both write and read there.
 */
@Parcel
public class StockRecommendItem {
    public int seq;
    public String ymd;
    public String deviceId;
    public String memberName;
    public String mentorColor;
    public String stock1;
    public String stock2;
    public String stock3;
    public String stock4;
    public String stock5;
    public String memo;
    public int likeCnt;
    public int commentCnt;
    public boolean isMyRecommend;
    public String regDate;

    /**
     * Prints only ten of the fields and leaves out mentorColor, memo, likeCnt, commentCnt and
     * isMyRecommend, so it cannot be used to compare two items in full.
     */
    @Override
    public String toString() {
        return "StockRecommendItem{" +
                "seq=" + seq +
                ", ymd='" + ymd + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", stock1='" + stock1 + '\'' +
                ", stock2='" + stock2 + '\'' +
                ", stock3='" + stock3 + '\'' +
                ", stock4='" + stock4 + '\'' +
                ", stock5='" + stock5 + '\'' +
                ", regDate='" + regDate + '\'' +
                ", memberName='" + memberName + '\'' +
                '}';
    }
}
