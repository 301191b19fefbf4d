package com.brinorel.moanews.item;

/**
 * Plain holder with an int seq, a name, a deviceId, a memo and an int likeCnt.
 */
public class StockRecommendLeaderItem {
    public int seq;
    public String name;
    public String deviceId;
    public String memo;
    public int likeCnt;
}
