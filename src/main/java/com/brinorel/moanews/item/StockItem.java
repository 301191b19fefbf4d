package com.brinorel.moanews.item;

/**
 * Plain holder for one stock's listing data; every field except seq is a String, dates included.
 */
public class StockItem {
    public int seq;
    public String code;
    public String listingDate;
    public String name;
    public String region;
    public String owner;
    public String settleMonth;
    public String product;
    public String homepage;
    public String business;
    public String kind;
}
