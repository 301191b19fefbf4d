/*
 * Public-field member record whose dates are kept as Strings, with preset per-member keyword and
 * ad limits and two helpers for display and version checks.
 */
package com.brinorel.moanews.item;

import android.content.Context;

import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.StringLib;

public class MemberItem {
    public int seq;
    public String deviceId;
    public String name;
    public int point;
    public String fcmToken;
    public String keywordExcept;
    public int versionCode;
    public String maxNoAdDate;
    public String maxPackageDate;
    public String maxPackageProDate;
    public String maxKeywordCntListViewDate;
    /**
     * These limits start at 10, 5, 5, 5 and 1 and keep those values unless a caller overwrites
     * them.
     */
    public int maxNewsKeywordCnt = 10;
    public int maxNewsKeywordExceptCnt = 5;
    public int maxCommKeywordCnt = 5;
    public int maxShopKeywordCnt = 5;
    public int maxFrontAdCnt = 1;
    public boolean isAdmin;

    /**
     * Returns point run through StringLib's getCommaString instead of the raw int, so use the
     * field itself for arithmetic.
     */
    public String getPoint() {
        return StringLib.getInstance().getCommaString(point);
    }

    /**
     * A versionCode of 0 counts as unknown and never asks for an upgrade; otherwise, with 12
     * installed and 15 stored, 12 < 15 gives true, and equal values give false.
     */
    public boolean isUpgrade(Context context) {
        if(versionCode == 0) {
            return false;
        } else {
            return EtcLib.getInstance().getVersionCode(context) < versionCode;
        }
    }
}
