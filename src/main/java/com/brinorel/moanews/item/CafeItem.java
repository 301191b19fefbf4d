package com.brinorel.moanews.item;

/**
 * Plain holder with an int seq, a title and a url.
 */
public class CafeItem {
    public int seq;
    public String title;
    public String url;
}
