/*
 * Public-field holder for one ad record, with every date kept as an unparsed String.
 */
package com.brinorel.moanews.item;

public class AdItem {
    public int seq;
    public String type;
    public String title;
    public String url;
    public String imageUrl;
    public String imageAlt;
    public String summary;
    public String writing;
    public String newsDate;
    public String search;
    public String startDate;
    public String endDate;
    public String regDate;

    /**
     * Prints all thirteen fields in declaration order and quotes each String, so a null field
     * shows as 'null' and looks the same as the literal text null.
     */
    @Override
    public String toString() {
        return "AdItem{" +
                "seq=" + seq +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageAlt='" + imageAlt + '\'' +
                ", summary='" + summary + '\'' +
                ", writing='" + writing + '\'' +
                ", newsDate='" + newsDate + '\'' +
                ", search='" + search + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", regDate='" + regDate + '\'' +
                '}';
    }
}
