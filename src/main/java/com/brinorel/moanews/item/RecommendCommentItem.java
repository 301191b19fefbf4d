/*
 * Public-field holder pairing two sets of comment, deviceId, name and regDate under one
 * recommendSeq.
 */
package com.brinorel.moanews.item;

import org.parceler.Parcel;

/**
 * RecommendCommentItem$$Parcelable copies these fields one by one, so a field added here is
 * dropped in a Parcel until it is added to both write and read there.
 */
@Parcel
public class RecommendCommentItem {
    public int seq;
    public int recommendSeq;
    public String comment1;
    public String deviceId1;
    public String name1;
    public String regDate1;
    public String comment2;
    public String deviceId2;
    public String name2;
    public String regDate2;
}
