/*
 * Drives the point screens under Robolectric: points are bought through BillingClient with the
 * purchase given by setTestPurchase, then spent on the no-ad period, the basic and pro packages,
 * the keyword count view, and news, shop and except keyword slots. Each test reads the toolbar
 * balance, end dates and limits on the screen, then again on a screen the user comes back to or on
 * a freshly started app, so the shown state and what the server returns must agree. The static
 * helpers walk the screens the way a user does, and PushTest reuses buy and open.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.brinorel.moanews.lib.EtcLib;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Arrays;

/** Buying points through the store stand-in, and spending them on periods and keyword slots. */
public class PointsTest extends AppTest {

    @After
    public void clearPurchase() {
        // Clears the purchase BillingClient reports, so in a later test the point buttons add
        // nothing unless that test sets a purchase.
        BillingClient.setTestPurchase(null, null, null);
    }

    @Test
    public void onlyAPaidStorePurchaseAddsPoints() {
        ActivityController<SettingActivity> settings = settings(startApp());
        settings.get().findViewById(R.id.buyLayout).performClick();
        BuyPointActivity screen = next(settings.get(), BuyPointActivity.class);

        // With no purchase set, pressing a point button leaves the balance at the 1000 the member
        // starts with.
        screen.findViewById(R.id.point1000).performClick();
        settle();
        assertEquals("1000 모아", text(screen, R.id.toolbarPoint));

        // Once a paid purchase is set, the 2000 button adds to the balance: 1000 + 2000 = 3000.
        // The screen shows this at once, and the server shows it after the wait below.
        BillingClient.setTestPurchase("moa2000", "GPA.1", "token-1");
        screen.findViewById(R.id.point2000).performClick();
        assertEquals("3000 모아", text(screen, R.id.toolbarPoint));
        // The server's member record catches up asynchronously, so the test polls it instead of
        // reading it once.
        waitFor(() -> call(service().selectMember(MainActivity.DEVICE_ID, "", "")).point == 3000);

        // The same balance must show on the settings screen when it is resumed and on the settings
        // screen of a new app.
        assertEquals("3000 모아", text(back(settings), R.id.point));
        assertEquals("3000 모아", text(settings(startApp()).get(), R.id.point));
    }

    @Test
    public void noAdPeriodRunsOnFromItsEnd() {
        NoAdDateUpActivity screen = open(startApp(), NoAdDateUpActivity.class).get();
        assertEquals("없음", text(screen, R.id.date));

        // Two purchases in a row together reach three months from today and leave 100 of the 1000
        // points.
        buy(screen, 0);
        buy(screen, 1);
        String date = LocalDate.now().plusMonths(3).toString();
        assertEquals("광고 제거 종료일이 " + date + "로 변경되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(date, text(screen, R.id.date));
        assertEquals("100 모아", text(screen, R.id.toolbarPoint));

        // A fresh start must show the same end date and balance.
        MainActivity main = startApp();
        assertEquals(date, text(open(main, NoAdDateUpActivity.class).get(), R.id.date));
        assertEquals("100 모아", text(settings(main).get(), R.id.point));
    }

    @Test
    public void basicPackageGives20KeywordsAndHidesBanners() {
        MainActivity main = startApp();
        // The third row of the main list carries an ad view, which is visible before any package
        // is bought.
        assertEquals(View.VISIBLE, banner(main));
        ActivityController<SettingActivity> settings = settings(main);
        settings.get().findViewById(R.id.packageDate).performClick();
        MaxBasicPackageDateUpActivity screen = next(settings.get(), MaxBasicPackageDateUpActivity.class);
        // userState is filled in asynchronously; waiting for its text makes sure the screen has
        // loaded before the buy button is checked.
        waitFor(() -> "선착순 100명 한정".equals(text(screen, R.id.userState)));
        assertTrue(screen.findViewById(R.id.buy).isEnabled());

        // One month of the basic package spends all 1000 points.
        buy(screen, 0);
        String date = LocalDate.now().plusMonths(1).toString();
        assertEquals(date, text(screen, R.id.date));
        assertEquals("0 모아", text(screen, R.id.toolbarPoint));
        back(settings);
        assertSettings(settings.get(), "0 모아", date, "최대 20개", "최대 20개");

        main = startApp();
        // After a restart with the package in date, the ad row is gone.
        assertEquals(View.GONE, banner(main));
        assertSettings(settings(main).get(), "0 모아", date, "최대 20개", "최대 20개");
    }

    @Test
    public void proPackageIsRefusedOnAShortBalanceAndGives60Keywords() {
        ActivityController<SettingActivity> settings = settings(startApp());
        settings.get().findViewById(R.id.packageProDate).performClick();
        MaxProPackageDateUpActivity screen = next(settings.get(), MaxProPackageDateUpActivity.class);
        waitFor(() -> "선착순 30명 한정".equals(text(screen, R.id.userState)));

        // Pressing buy without enough points shows a toast and opens no confirm dialog.
        screen.findViewById(R.id.buy).performClick();
        assertEquals("포인트가 부족합니다.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The toolbar balance leads to BuyPointActivity. A 2000 purchase makes the balance 3000,
        // and a month of pro then leaves 1000.
        screen.findViewById(R.id.toolbarPoint).performClick();
        BillingClient.setTestPurchase("moa2000", "GPA.2", "token-2");
        next(screen, BuyPointActivity.class).findViewById(R.id.point2000).performClick();
        buy(screen, 0);
        String date = LocalDate.now().plusMonths(1).toString();
        assertEquals(date, text(screen, R.id.date));
        back(settings);
        assertEquals(date, text(settings.get(), R.id.packageProDate));
        // A pro package lifts the news limit to 60; the restart below checks the shop limit as
        // well.
        assertEquals("최대 60개", text(settings.get(), R.id.newsKeywordCnt));

        SettingActivity next = settings(startApp()).get();
        assertEquals("1000 모아", text(next, R.id.point));
        assertEquals(date, text(next, R.id.packageProDate));
        assertEquals("최대 60개", text(next, R.id.shopKeywordCnt));
    }

    @Test
    public void keywordCountViewRanksCountsOnceBought() {
        // Registers four news keywords for this device on the server, joined by @, so the count
        // view has rows to rank.
        call(service().updateKeywordNews(EtcLib.getInstance().getDeviceId(RuntimeEnvironment.getApplication()), "코로나@연예인@단독@속보@"));
        ActivityController<KeywordCntListActivity> list = open(startApp(), KeywordCntListActivity.class);
        // Without a bought view period, the list screen refuses with a toast.
        assertEquals("조회 권한이 없습니다.", ShadowToast.getTextOfLatestToast());
        list.get().findViewById(R.id.upKeyword).performClick();
        KeywordCntListViewBuyActivity screen = next(list.get(), KeywordCntListViewBuyActivity.class);

        buy(screen, 0);
        String date = LocalDate.now().plusMonths(1).toString();
        assertEquals(date, text(screen, R.id.date));
        // The view period costs 300 points: 1000 - 300 = 700.
        assertEquals("700 모아", text(screen, R.id.toolbarPoint));
        RecyclerView rows = back(list).findViewById(R.id.list);
        // Once the period is bought, rows come ranked by count, highest first.
        assertEquals(Arrays.asList("단독", "코로나", "연예인", "속보"), rows(rows, R.id.keyword));
        assertEquals(Arrays.asList("4", "3", "3", "3"), rows(rows, R.id.cnt));

        MainActivity main = startApp();
        KeywordCntListActivity again = open(main, KeywordCntListActivity.class).get();
        assertEquals("조회 종료일 " + date, text(again, R.id.upKeywordText));
        assertEquals(4, rows(again.findViewById(R.id.list), R.id.cnt).size());
        assertEquals("700 모아", text(settings(main).get(), R.id.point));
    }

    @Test
    public void newsKeywordSlotsByPointsAndByCode() {
        MainActivity main = startApp();
        NewsKeywordCntUpActivity screen = open(main, NewsKeywordCntUpActivity.class).get();
        assertEquals("10", text(screen, R.id.keywordCnt));

        // Entry 1 adds two slots for 100 points: 10 becomes 12, and 1000 becomes 900.
        buy(screen, 1);
        assertEquals("12", text(screen, R.id.keywordCnt));
        assertEquals("900 모아", text(screen, R.id.toolbarPoint));
        // A valid code adds five slots only once. The same code a second time and an unknown code
        // are both refused, so the count ends at 12 + 5 = 17.
        assertEquals("키워드 개수가 5 만큼 증가되었습니다.", code(screen, "N1234"));
        assertEquals("이미 적용한 코드입니다.", code(screen, "N1234"));
        assertEquals("정상적인 코드가 아닙니다.", code(screen, "N0000"));
        assertEquals("17", text(screen, R.id.keywordCnt));

        // The shop limit stays at 5 while news slots are bought.
        assertSettings(settings(main).get(), "900 모아", "없음", "최대 17개", "최대 5개");
        assertSettings(settings(startApp()).get(), "900 모아", "없음", "최대 17개", "최대 5개");
    }

    @Test
    public void shopKeywordSlotsByPointsAndByCode() {
        ActivityController<SettingActivity> settings = settings(startApp());
        settings.get().findViewById(R.id.shopKeywordCnt).performClick();
        ShopKeywordRegisterActivity register = next(settings.get(), ShopKeywordRegisterActivity.class);
        register.findViewById(R.id.upKeyword).performClick();
        ShopKeywordCntUpActivity screen = next(register, ShopKeywordCntUpActivity.class);

        // Entry 0 adds one shop slot for 50 points, and the code adds five more: 5 + 1 + 5 = 11
        // slots, and 1000 - 50 = 950 points.
        buy(screen, 0);
        assertEquals("키워드 개수가 5 만큼 증가되었습니다.", code(screen, "S1234"));
        assertEquals("11", text(screen, R.id.keywordCnt));
        assertEquals("950 모아", text(screen, R.id.toolbarPoint));

        // Buying shop slots leaves the news limit at 10.
        assertSettings(back(settings), "950 모아", "없음", "최대 10개", "최대 11개");
        assertSettings(settings(startApp()).get(), "950 모아", "없음", "최대 10개", "최대 11개");
    }

    @Test
    public void exceptKeywordSlotsByPoints() {
        KeywordExceptCntUpActivity screen = open(startApp(), KeywordExceptCntUpActivity.class).get();
        assertEquals("5", text(screen, R.id.keywordCnt));

        // Entry 2 adds three except slots for 150 points: 5 becomes 8, and 1000 becomes 850.
        buy(screen, 2);
        assertEquals("8", text(screen, R.id.keywordCnt));
        assertEquals("850 모아", text(screen, R.id.toolbarPoint));

        MainActivity main = startApp();
        assertEquals("8", text(open(main, KeywordExceptCntUpActivity.class).get(), R.id.keywordCnt));
        assertEquals("850 모아", text(settings(main).get(), R.id.point));
    }

    /** Settings, from the scrap tab's toolbar. */
    static ActivityController<SettingActivity> settings(MainActivity main) {
        // The setting button belongs to the scrap tab's toolbar, which appears only after the tab
        // is shown, hence the wait.
        main.findViewById(R.id.tabScrap).performClick();
        waitFor(() -> main.findViewById(R.id.toolbarSetting) != null);
        main.findViewById(R.id.toolbarSetting).performClick();
        // Robolectric only records the intent MainActivity starts; building SettingActivity from
        // that intent runs the screen as the app would have started it.
        return Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
    }

    /** A screen started by an explicit intent, as its callers do. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // setup takes the activity through create, start and resume, as a real start would.
        return Robolectric.buildActivity(type, new Intent(from, type)).setup();
    }

    /** The user comes back to the screen. */
    static <T extends Activity> T back(ActivityController<T> controller) {
        // Pausing and then resuming makes the screen run its resume work again, as when the user
        // returns from another screen.
        return controller.pause().resume().get();
    }

    /** Picks the spinner entry, presses buy, says yes and waits for the answer's toast. */
    static void buy(Activity screen, int entry) {
        ((Spinner) screen.findViewById(R.id.buyCntList)).setSelection(entry);
        // The spinner's selection listener runs from the main looper, so the looper runs briefly
        // before buy reads the chosen entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        screen.findViewById(R.id.buy).performClick();
        // Counting toasts before confirming lets the wait notice a new toast even when its text
        // equals an earlier one.
        int toasts = ShadowToast.shownToastCount();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    /**
     * Enters a code, presses register and returns the toast that answers it, counting toasts the
     * same way as buy.
     */
    static String code(Activity screen, String code) {
        ((EditText) screen.findViewById(R.id.code)).setText(code);
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.register).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    static int banner(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.list);
        // The result is unused; the call is made for its effect on the list before the row at
        // position 2 is looked up.
        rows(list, R.id.title);
        return list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adView).getVisibility();
    }

    /**
     * Checks the four values the settings screen shows: balance, basic package end date, news
     * limit and shop limit.
     */
    static void assertSettings(SettingActivity settings, String point, String packageDate, String news, String shop) {
        assertEquals(point, text(settings, R.id.point));
        assertEquals(packageDate, text(settings, R.id.packageDate));
        assertEquals(news, text(settings, R.id.newsKeywordCnt));
        assertEquals(shop, text(settings, R.id.shopKeywordCnt));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
