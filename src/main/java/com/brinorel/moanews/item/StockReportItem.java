package com.brinorel.moanews.item;

/**
 * Plain holder for one report row with a pdfUrl, a writer and String dates.
 */
public class StockReportItem {
    public int seq;
    public String type;
    public String pdfUrl;
    public String writer;
    public String title;
    public String reportDate;
    public String regDate;
    public String writing;
}
