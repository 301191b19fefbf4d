/*
 * Checks the date rules in DateLib and the package checks and keyword limits in CommonLib, which
 * read the member object MainActivity hands out and the dates kept in PrefLib. Dates are ISO
 * strings from LocalDate.toString, the same yyyy-MM-dd form the library compares. Tests set the
 * member's package fields directly, and clearDates puts them back after each test.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brinorel.moanews.item.MemberItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.PrefLib;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** The dates the purchases set, and what a package grants while its date lasts. */
@RunWith(RobolectricTestRunner.class)
public class PackageRulesTest {

    final DateLib dateLib = DateLib.getInstance();
    final CommonLib commonLib = CommonLib.getInstance();
    final Context context = RuntimeEnvironment.getApplication();
    /**
     * The tests set fields on this object and expect CommonLib's answers to follow them, so it is
     * the member state those checks read.
     */
    final MemberItem member = MainActivity.getMemberItem();
    final String today = LocalDate.now().toString();
    final String yesterday = LocalDate.now().minusDays(1).toString();

    @After
    public void clearDates() {
        member.maxPackageDate = null;
        member.maxPackageProDate = null;
        // packagesSetTheKeywordLimitsWhileInDate sets 13; this puts back 10.
        member.maxNewsKeywordCnt = 10;
    }

    @Test
    public void afterMonthCountsFromTodayUnlessTheEndIsTodayOrLater() {
        String inOneMonth = LocalDate.now().plusMonths(1).toString();
        // With no end date, an empty one or yesterday's, the month counts from today.
        assertEquals(inOneMonth, dateLib.getAfterMonthYmd(null, 1));
        assertEquals(inOneMonth, dateLib.getAfterMonthYmd("", 1));
        assertEquals(inOneMonth, dateLib.getAfterMonthYmd(yesterday, 1));
        // A long-past end also counts from today: twelve months from now, not from 2000-01-01.
        assertEquals(LocalDate.now().plusMonths(12).toString(), dateLib.getAfterMonthYmd("2000-01-01", 12));
        // An end of today or later is extended from that end itself.
        assertEquals(inOneMonth, dateLib.getAfterMonthYmd(today, 1));
        // January 31 plus one month clamps to the month's last day: the 28th in 2099 and the 29th
        // in the leap year 2096.
        assertEquals("2099-02-28", dateLib.getAfterMonthYmd("2099-01-31", 1));
        assertEquals("2096-02-29", dateLib.getAfterMonthYmd("2096-01-31", 1));
        assertEquals("2100-01-15", dateLib.getAfterMonthYmd("2099-12-15", 1));
        // A value that doesn't parse as a date comes back unchanged.
        assertEquals("soon", dateLib.getAfterMonthYmd("soon", 1));
    }

    @Test
    public void inDateLastsThroughTheEndDay() {
        // The end day itself is still in date; past days, null, empty and unparsable values are
        // not.
        assertTrue(dateLib.isInDate(today));
        assertTrue(dateLib.isInDate(LocalDate.now().plusDays(1).toString()));
        assertFalse(dateLib.isInDate(yesterday));
        assertFalse(dateLib.isInDate(null));
        assertFalse(dateLib.isInDate(""));
        assertFalse(dateLib.isInDate("soon"));
    }

    @Test
    public void packagesSetTheKeywordLimitsWhileInDate() {
        member.maxNewsKeywordCnt = 13;
        assertFalse(commonLib.isPackageMember(context));
        // With no package, the news limit is the member's own count.
        assertEquals(13, commonLib.getMaxNewsAlarmKeywordCnt(context));

        member.maxPackageDate = yesterday;
        assertFalse(commonLib.isPackageBasicMember(context));
        member.maxPackageDate = today;
        assertTrue(commonLib.isPackageBasicMember(context));
        assertFalse(commonLib.isPackageProMember(context));
        // A basic package in date makes getMaxCommAlarmKeywordCnt give 20.
        assertEquals(20, commonLib.getMaxCommAlarmKeywordCnt(context));

        member.maxPackageProDate = today;
        // With the pro date also today, the shop limit becomes 60.
        assertEquals(60, commonLib.getMaxShopAlarmKeywordCnt(context));

        // The date stored at the last start counts as well (see isPackageBasicMember).
        member.maxPackageDate = null;
        member.maxPackageProDate = yesterday;
        // The member's pro date is yesterday, but the date stored in the preferences is today, so
        // pro counts; this test stores no basic date, so basic fails.
        new PrefLib(context).setMaxPackageProDate(today);
        assertTrue(commonLib.isPackageProMember(context));
        assertFalse(commonLib.isPackageBasicMember(context));
    }
}
