/*
 * Robolectric tests of the screens opened from list tab toolbars: the today lists of the news,
 * community and shop tabs, the community and shop my-keyword lists, and the newspaper list reached
 * from Settings. They check rows by seq, shared text, the web screen opened by a tap, paging after
 * going offline, and that a dragged press is no long press. The static helper open is used by
 * LatestListTest as well; it clicks a tab and then a toolbar button, and returns the started
 * screen once it has answered. shared and rowsOf read a screen's share intent text and its list
 * seqs.
 */
package com.brinorel.moanews;

import static com.brinorel.moanews.KeywordTabTest.fragment;
import static com.brinorel.moanews.KeywordTabTest.seqs;
import static com.brinorel.moanews.SourcesTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.NewsPaperListAdapter;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.remote.RemoteService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

public class ListScreensTest extends AppTest {

    /** Opens the screen a tab's toolbar button starts and waits for its first answer. */
    static <T extends Activity> T open(MainActivity home, int tabId, Class<? extends androidx.fragment.app.Fragment> tab,
                                       int buttonId, Class<T> type) {
        // The tab is clicked first, so the fragment that fragment(home, tab) looks up is the one
        // shown.
        home.findViewById(tabId).performClick();
        fragment(home, tab).getView().findViewById(buttonId).performClick();
        T screen = next(home, type);
        // The first answer may be empty, so either the noData view or at least one row counts as
        // loaded.
        waitFor(() -> screen.findViewById(R.id.noData).getVisibility() == View.VISIBLE
                || screen.<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount() > 0);
        return screen;
    }

    static String shared(Activity screen) {
        // Sharing starts a chooser that wraps an ACTION_SEND intent; its EXTRA_TEXT is returned
        // for the content checks.
        screen.findViewById(R.id.toolbarShare).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    static List<Integer> rowsOf(Activity screen) {
        return seqs(screen.findViewById(R.id.list));
    }

    @Test
    public void todayListsOfTheThreeTabsShareTheTodayPage() {
        MainActivity home = startApp();
        // The news today stub rows are 125, 117, 106, 103 and 101, and the shared text carries the
        // RemoteService.NEWS_TODAY address.
        NewsTodayActivity news = open(home, R.id.tabNewsLatest, NewsLatestListFragment.class, R.id.toolbarToday, NewsTodayActivity.class);
        assertEquals(Arrays.asList(125, 117, 106, 103, 101), rowsOf(news));
        assertTrue(shared(news).contains(RemoteService.NEWS_TODAY));

        // Row index 1 is seq 117, so the web screen gets that article's URL in its WEB_VIEW_URL
        // extra.
        tap(news.findViewById(R.id.list), 1);
        Intent web = shadowOf(news).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://moanews.example/news/117", web.getStringExtra("WEB_VIEW_URL"));

        CommTodayActivity comm = open(home, R.id.tabComm, CommLatestListFragment.class, R.id.toolbarToday, CommTodayActivity.class);
        assertEquals(Arrays.asList(203, 201), rowsOf(comm));
        // The community today share also carries RemoteService.NEWS_TODAY, the same page as the
        // news tab.
        assertTrue(shared(comm).contains(RemoteService.NEWS_TODAY));

        ShopTodayActivity shop = open(home, R.id.tabShop, ShopLatestListFragment.class, R.id.toolbarToday, ShopTodayActivity.class);
        assertEquals(Arrays.asList(303, 301), rowsOf(shop));
    }

    /** Offline, the next page fails: the rows stay without the no-data view, and the page comes once back online. */
    @Test
    public void offlineTheTodayListKeepsItsRowsAndAsksForThePageAgain() throws Exception {
        // Marking every article as today gives more than one page: 20 rows first, then the rest.
        useData(data -> data.getAsJsonArray("articles").forEach(article -> article.getAsJsonObject().addProperty("today", true)));
        NewsTodayActivity news = open(startApp(), R.id.tabNewsLatest, NewsLatestListFragment.class, R.id.toolbarToday, NewsTodayActivity.class);
        RecyclerView list = news.findViewById(R.id.list);
        assertEquals(20, rowsOf(news).size());

        // With no server, the pull-up page request fails; the rows already shown stay, and the
        // noData view stays gone.
        offline();
        KeywordTabTest.pullUp(list);
        settle();
        assertEquals(View.GONE, news.findViewById(R.id.noData).getVisibility());

        // Once the app points at the server again, the page is asked for once more and rows 105 to
        // 101 fill positions 20 to 24.
        pointAppAt(server);
        KeywordTabTest.more(list);
        assertEquals(Arrays.asList(105, 104, 103, 102, 101), rowsOf(news).subList(20, 25));
    }

    /** A press that drags off a row and lifts over empty space is no long press: nothing is scrapped. */
    @Test
    public void aPressDraggedOffTheRowsIsNoLongPress() {
        ShopTodayActivity shop = open(startApp(), R.id.tabShop, ShopLatestListFragment.class, R.id.toolbarToday, ShopTodayActivity.class);
        RecyclerView list = shop.findViewById(R.id.list);
        View row = row(list, 0);
        // x is the row's middle, and below is the list's last pixel row, which the assert proves
        // holds no row.
        float x = row.getWidth() / 2f;
        float below = list.getHeight() - 1;
        assertEquals(null, list.findChildViewUnder(x, below));
        int toasts = ShadowToast.shownToastCount();

        long time = SystemClock.uptimeMillis();
        // The press starts one pixel inside the first row, moves off all rows after 50 ms and
        // lifts there at 100 ms.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, row.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, x, below, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x, below, 0));
        // Two idle seconds give any long-press timeout time to fire; an unchanged toast count
        // means no scrap toast was shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void myKeywordMatchesOfCommAndShop() {
        // Community keywords that match nothing; the shop ones stay the app's defaults.
        String deviceId = EtcLib.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        call(service().updateKeywordComm(deviceId, "없는말@"));
        MainActivity home = startApp();

        CommMyListActivity comm = open(home, R.id.tabComm, CommLatestListFragment.class, R.id.toolbarMyList, CommMyListActivity.class);
        assertEquals(View.VISIBLE, comm.findViewById(R.id.noData).getVisibility());
        assertEquals(0, rowsOf(comm).size());

        ShopMyListActivity shop = open(home, R.id.tabShop, ShopLatestListFragment.class, R.id.toolbarMyList, ShopMyListActivity.class);
        assertEquals(Arrays.asList(305, 304, 303, 302, 301), rowsOf(shop));
        // The shop my-keyword share carries RemoteService.NEWS_NOTI rather than the today address.
        assertTrue(shared(shop).contains(RemoteService.NEWS_NOTI));
    }

    /**
     * Native graphics mode makes decoded images real bitmaps with pixels that can be read, which
     * the tile check needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newspaperTilesShowEachFrontPageSearchAndATapCountsAView() {
        MainActivity home = startApp();
        // The newspaper list is reached through the scrap tab's settings button and then the
        // Settings row.
        home.findViewById(R.id.tabScrap).performClick();
        fragment(home, ScrapListFragment.class).getView().findViewById(R.id.toolbarSetting).performClick();
        SettingActivity setting = next(home, SettingActivity.class);
        setting.findViewById(R.id.newspaper).performClick();
        NewsPaperListActivity papers = next(setting, NewsPaperListActivity.class);
        RecyclerView list = papers.findViewById(R.id.list);
        NewsPaperListAdapter adapter = (NewsPaperListAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 4);
        assertEquals("누리타임즈", adapter.getItem(0).title);
        // Each tile shows its own newspaper's image (stubs/backend/newspaper_image/paper4.png).
        ImageView tile = (ImageView) row(list, 0);
        // The wait ends once the tile holds a bitmap whose pixel at (1, 1) has the expected
        // colour.
        waitFor(() -> tile.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) tile.getDrawable()).getBitmap().getPixel(1, 1) == 0xFFFB8C00);

        // A word with no match shows noData with zero items; "일보" then leaves the single paper
        // 한빛일보.
        search(papers, "없는말");
        waitFor(() -> papers.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(0, adapter.getItemCount());
        search(papers, "일보");
        waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("한빛일보", adapter.getItem(0).title);

        // Tapping the filtered tile opens its URL in the web screen, and the server's view count
        // for that paper becomes 1.
        tap(list, 0);
        Intent web = shadowOf(papers).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://moanews.example/paper/2", web.getStringExtra("WEB_VIEW_URL"));
        waitFor(() -> call(service().listNewsPaper("일보")).get(0).viewCnt == 1);
    }
}
