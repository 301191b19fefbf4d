package com.brinorel.moanews.item;

/**
 * Holder whose isBuy starts false and cnt starts 0, while msg stays null until set.
 */
public class BuyStateItem {
    public boolean isBuy = false;
    public int cnt = 0;
    public String msg;
}
