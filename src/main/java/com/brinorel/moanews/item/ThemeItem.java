/*
 * Public-field holder for a theme with an int seq and name, items and memo Strings.
 */
package com.brinorel.moanews.item;

import org.parceler.Parcel;

@Parcel
public class ThemeItem {
    public int seq;
    public String name;
    public String items;
    public String memo;

    /**
     * Leaves memo out, so two themes that differ only in memo print the same.
     */
    @Override
    public String toString() {
        return "ThemeItem{" +
                "seq=" + seq +
                ", name='" + name + '\'' +
                ", items='" + items + '\'' +
                '}';
    }
}
