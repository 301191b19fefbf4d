/*
 * Robolectric tests of the news, community and shop "latest" tabs, driven through MainActivity
 * with a stub server. They cover paging and pull refresh, search with its ranking list and clear
 * button, the news category spinner, exclusion keywords, the auto reload timer, long-press
 * scrapping and the ad card. Every test first reaches a stable list by waiting on its sequence
 * numbers through the inherited waitFor, then acts and waits again. The tabs keep their search
 * text in static fields, so clearSearches runs before and after each test. The static helpers tab,
 * search, desc and idle are package-visible for reuse.
 */
package com.brinorel.moanews;

import static com.brinorel.moanews.KeywordTabTest.seqs;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.NewsLatestSearchRankingAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class LatestListTest extends AppTest {

    // The tabs keep their search and category in statics, which outlive a test in the same sandbox.
    @Before
    @After
    public void clearSearches() {
        // Resetting kind matters because newsSearchRankingCategoryAndNoData picks another category
        // with the spinner, and that filter would otherwise carry over to the next test.
        NewsLatestListFragment.search = "";
        NewsLatestListFragment.kind = "전체";
        CommLatestListFragment.search = "";
        ShopLatestListFragment.search = "";
    }

    @Test
    public void newsPagesOnPullUpAndStartsOverOnPullDown() {
        // The first page is 20 rows; desc(125, 106) traces to 125, 124, ... 106.
        View tab = tab(startApp(), R.id.tabNewsLatest, NewsLatestListFragment.class);
        RecyclerView list = tab.findViewById(R.id.list);
        waitFor(() -> seqs(list).size() == 20);
        assertEquals(desc(125, 106), seqs(list));

        // Scrolling to the last row (index 19) asks for the next page; the stub has seqs down to
        // 101, so five rows are added and the list becomes 125 to 101.
        list.scrollToPosition(19);
        waitFor(() -> seqs(list).size() > 20);
        assertEquals(desc(125, 101), seqs(list));

        // The scroll back to the top is given 100 ms of looper time before the pull gesture is
        // sent.
        list.scrollToPosition(0);
        idle(Duration.ofMillis(100));
        pull(tab.findViewById(R.id.refreshLayout));
        // A pull down drops the added page and shows only the first 20 rows again.
        waitFor(() -> seqs(list).size() == 20);
        assertEquals(desc(125, 106), seqs(list));
    }

    @Test
    public void newsSearchRankingCategoryAndNoData() {
        MainActivity activity = startApp();
        View tab = tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class);
        RecyclerView list = tab.findViewById(R.id.list);
        EditText search = tab.findViewById(R.id.searchName);
        waitFor(() -> seqs(list).size() == 20);

        // The stub articles that match this word are 125, 118, 110 and 101; these same four seqs
        // come back in the exclusion and keyword tests.
        search(search, "단독");
        waitFor(() -> seqs(list).equals(asList(125, 118, 110, 101)));
        // Clear must both empty the box and reload the unfiltered first page.
        tab.findViewById(R.id.clear).performClick();
        waitFor(() -> seqs(list).size() == 20);
        assertEquals("", search.getText().toString());

        // The ranking is asked for when the tab comes back. The search is cleared before, since
        // Robolectric's Spinner.setSelection on resume reports the same item again and reloads.
        tab(activity, R.id.tabComm, CommLatestListFragment.class);
        tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class);
        RecyclerView ranking = tab.findViewById(R.id.searchList);
        // Three ranking entries are expected, ordered by count from 3 down to 1, as the two
        // asserts below show.
        waitFor(() -> ranking.getAdapter().getItemCount() == 3);
        // The ranking list is checked only once the search box has focus.
        search.requestFocus();
        assertEquals(View.VISIBLE, ranking.getVisibility());
        assertEquals(asList("반도체", "환율", "단독"), rows(ranking, R.id.search));
        assertEquals(asList("3회", "2회", "1회"), rows(ranking, R.id.cnt));

        // Tapping the first ranking row runs that word as a search, writes it into the box and
        // hides the ranking again.
        ranking.getChildAt(0).performClick();
        waitFor(() -> seqs(list).equals(asList(119, 101)));
        assertEquals("반도체", search.getText().toString());
        assertEquals(View.GONE, ranking.getVisibility());

        // A search with no match must show the noData view with an empty list, and the empty
        // search after it must hide that view again.
        search(search, "없는 검색어");
        waitFor(() -> tab.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(0, seqs(list).size());
        search(search, "");
        waitFor(() -> seqs(list).size() == 20);
        assertEquals(View.GONE, tab.findViewById(R.id.noData).getVisibility());

        ((Spinner) tab.findViewById(R.id.kindList)).setSelection(1);
        // Spinner index 1 is a category whose rows are 121, 117, 109 and 101.
        waitFor(() -> seqs(list).equals(asList(121, 117, 109, 101)));
    }

    @Test
    public void commAndShopSearchRankingAndClear() {
        MainActivity activity = startApp();
        View comm = tab(activity, R.id.tabComm, CommLatestListFragment.class);
        RecyclerView commList = comm.findViewById(R.id.list);
        // The community stub has six rows, 206 down to 201.
        waitFor(() -> seqs(commList).equals(desc(206, 201)));
        EditText commSearch = comm.findViewById(R.id.searchName);
        // The spaces around the word are passed on purpose; the expected rows 204 and 201 show
        // that the padding does not stop the match.
        search(commSearch, " 코인 ");
        waitFor(() -> seqs(commList).equals(asList(204, 201)));

        View shop = tab(activity, R.id.tabShop, ShopLatestListFragment.class);
        RecyclerView shopList = shop.findViewById(R.id.list);
        // The shop tab runs against its own stub rows 306 to 301, and its ranking holds a single
        // entry.
        waitFor(() -> seqs(shopList).equals(desc(306, 301)));
        RecyclerView shopRanking = shop.findViewById(R.id.searchList);
        waitFor(() -> shopRanking.getAdapter().getItemCount() == 1);
        ((EditText) shop.findViewById(R.id.searchName)).requestFocus();
        rows(shopRanking, R.id.search);
        shopRanking.getChildAt(0).performClick();
        // Tapping that single ranking entry filters the shop list down to row 302; clear then
        // restores all six rows.
        waitFor(() -> seqs(shopList).equals(asList(302)));
        shop.findViewById(R.id.clear).performClick();
        waitFor(() -> seqs(shopList).size() == 6);

        tab(activity, R.id.tabComm, CommLatestListFragment.class);
        RecyclerView commRanking = comm.findViewById(R.id.searchList);
        // Back on the community tab, the wait reads the adapter item directly until the first
        // ranking entry has cnt 3, before its label is checked.
        waitFor(() -> ((NewsLatestSearchRankingAdapter) commRanking.getAdapter()).getItem(0).cnt == 3);
        commSearch.requestFocus();
        assertEquals(asList("3회"), rows(commRanking, R.id.cnt));
        comm.findViewById(R.id.clear).performClick();
        waitFor(() -> seqs(commList).size() == 6);
        assertEquals("", commSearch.getText().toString());
    }

    @Test
    public void excludedKeywordsLeaveTheirRowsOutOfEveryTab() {
        // The ANDROID_ID is set before startApp, so that the app's device id is the member for
        // which "02except" saves its exclusions; the assertions below only hold if the two match.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "except");
        // The three words are joined with "@"; 단독 covers news rows, 코인 community rows and 쿠팡 shop
        // rows.
        call(service().updateMemberKeywordExcept("02except", "단독@코인@쿠팡"));
        MainActivity activity = startApp();

        RecyclerView news = tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class).findViewById(R.id.list);
        waitFor(() -> seqs(news).size() == 20);
        // Without 125, 118 and 110 (101 falls past the page), the first 20 rows run from 124 down
        // to 103; desc(124, 103) gives 22 seqs, and removing the two excluded ones leaves 20.
        List<Integer> expected = desc(124, 103);
        expected.removeAll(asList(118, 110));
        assertEquals(expected, seqs(news));

        RecyclerView comm = tab(activity, R.id.tabComm, CommLatestListFragment.class).findViewById(R.id.list);
        // The community rows lose 204 and 201, the two rows the 코인 search found, and the shop rows
        // lose 305 and 301.
        waitFor(() -> seqs(comm).equals(asList(206, 205, 203, 202)));
        RecyclerView shop = tab(activity, R.id.tabShop, ShopLatestListFragment.class).findViewById(R.id.list);
        waitFor(() -> seqs(shop).equals(asList(306, 304, 303, 302)));
    }

    @Test
    public void autoReloadEveryMinutesSetInSettingsUntilToggledOff() {
        MainActivity activity = startApp();
        View tab = tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class);
        RecyclerView list = tab.findViewById(R.id.list);
        waitFor(() -> seqs(list).size() == 20);

        // The Settings screen is reached through the scrap tab's toolbar button, as a user would.
        tab(activity, R.id.tabScrap, ScrapListFragment.class).findViewById(R.id.toolbarSetting).performClick();
        SettingActivity setting = next(activity, SettingActivity.class);
        ((Spinner) setting.findViewById(R.id.autoPlayList)).setSelection(1);
        // Spinner index 1 must save an interval of 3 minutes; the wait reads the preference rather
        // than the screen.
        waitFor(() -> new com.brinorel.moanews.lib.PrefLib(setting).getAutoPlayMinutes() == 3);
        setting.finish();
        tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class);

        // The first fab tap turns auto reload on and announces the 3-minute interval.
        tab.findViewById(R.id.fab).performClick();
        assertEquals("3분 마다 자동으로 조회합니다.", ShadowToast.getTextOfLatestToast());
        settle();
        // The second page is loaded (25 rows) so that a reload can be seen as the list dropping
        // back to 20.
        list.scrollToPosition(19);
        waitFor(() -> seqs(list).size() == 25);
        // After 2 of the 3 minutes nothing has reloaded; one more minute triggers the reload and
        // its toast.
        idle(Duration.ofMinutes(2));
        assertEquals(25, seqs(list).size());
        idle(Duration.ofMinutes(1));
        waitFor(() -> seqs(list).size() == 20);
        assertEquals("자동 조회를 시작합니다.", ShadowToast.getTextOfLatestToast());

        // The second tap cancels; 4 idle minutes, longer than one interval, then leave the 25 rows
        // as they are.
        tab.findViewById(R.id.fab).performClick();
        assertEquals("자동 조회를 취소합니다.", ShadowToast.getTextOfLatestToast());
        list.scrollToPosition(19);
        waitFor(() -> seqs(list).size() == 25);
        idle(Duration.ofMinutes(4));
        settle();
        assertEquals(25, seqs(list).size());
    }

    /** A saved interval of 40 minutes: auto reload goes on, on the news tab, the keyword alarms and the community picks. */
    @Test
    public void autoReloadGoesOnAtLongIntervals() {
        // The interval is saved before startApp, so each screen below reads 40 at its start.
        new com.brinorel.moanews.lib.PrefLib(RuntimeEnvironment.getApplication()).setAutoPlayMinutes(40);
        MainActivity activity = startApp();
        tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class).findViewById(R.id.fab).performClick();
        settle();
        // The isPlay flag is read straight off the fragment, since a 40-minute timer gives nothing
        // to observe within the test.
        assertTrue(((NewsLatestListFragment) KeywordTabTest.fragment(activity, NewsLatestListFragment.class)).isPlay);

        tab(activity, R.id.tabNewsKeyword, NewsKeywordListFragment.class).findViewById(R.id.noti).performClick();
        NewsNotiActivity noti = next(activity, NewsNotiActivity.class);
        noti.findViewById(R.id.fab).performClick();
        settle();
        assertTrue(noti.isPlay);

        CommMyListActivity comm = ListScreensTest.open(activity, R.id.tabComm, CommLatestListFragment.class, R.id.toolbarMyList, CommMyListActivity.class);
        comm.findViewById(R.id.fab).performClick();
        settle();
        assertTrue(comm.isPlay);
    }

    @Test
    public void longPressScrapsTheRow() {
        RecyclerView list = tab(startApp(), R.id.tabNewsLatest, NewsLatestListFragment.class).findViewById(R.id.list);
        // The long press goes to the article view inside row index 1, not to the row itself.
        row(list, 1).findViewById(R.id.article).performLongClick();
        assertEquals("스크랩에 등록했습니다.", ShadowToast.getTextOfLatestToast());
        // The server's scrap list for this device, category "뉴스", page 0, must hold one entry
        // whose title is that of the pressed row.
        waitFor(() -> call(service().listScrap(MainActivity.DEVICE_ID, "뉴스", 0)).size() == 1);
        assertEquals("가상 마라톤 대회 참가 신청 시작", call(service().listScrap(MainActivity.DEVICE_ID, "뉴스", 0)).get(0).title);
    }

    /**
     * The server shows the least viewed ad, so each start after a tap shows the next one only if
     * the tap was counted.
     */
    @Test
    public void adCardOnRowThreeOpensItsScreenAndCountsTheView() throws Exception {
        // Each copy takes seq ads.size() + 1, read after the previous add, so with n ads the
        // copies get n + 1 and then n + 2.
        useData(data -> {
            JsonArray ads = data.getAsJsonArray("ads");
            for (String type : new String[] {"인기뉴스", "이벤트"}) {
                JsonObject ad = ads.get(0).getAsJsonObject().deepCopy();
                ad.addProperty("seq", ads.size() + 1);
                ad.addProperty("type", type);
                ads.add(ad);
            }
        });

        // Three app starts and taps open the point purchase screen, then the today screen, then a
        // browser view; by the rule in the comment above, each next ad appears only if the
        // previous tap raised its count.
        assertEquals(BuyPointActivity.class.getName(), tapAd().getComponent().getClassName());
        assertEquals(NewsTodayActivity.class.getName(), tapAd().getComponent().getClassName());
        Intent web = tapAd();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://moanews.example/ad/1", web.getDataString());
        // The ad served after the three taps is seq 1 with viewCnt 1, so its tap was counted as
        // well.
        String ad = post("/ad/select", "deviceId=x");
        assertTrue(ad, ad.contains("\"seq\":1,") && ad.contains("\"viewCnt\":1"));
    }

    /**
     * Starts a fresh app each time and checks that the ad card is hidden on row 2 and shown on row
     * 3, with the same title each time. It then taps the card and returns the intent of the
     * activity that the tap started.
     */
    private Intent tapAd() {
        MainActivity activity = startApp();
        RecyclerView list = tab(activity, R.id.tabNewsLatest, NewsLatestListFragment.class).findViewById(R.id.list);
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.myAdCardView).getVisibility());
        View ad = row(list, 3).findViewById(R.id.myAdCardView);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals("모아 포인트 충전 이벤트", ((TextView) ad.findViewById(R.id.ad_title)).getText().toString());
        ad.findViewById(R.id.myAdLayout).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Shows the tab as a tap on its button does, and gives its view once its loads are back: under
     * Robolectric the news tab reloads on resume too, and a late answer would replace a newer one.
     */
    static View tab(MainActivity activity, int tabId, Class<?> type) {
        activity.findViewById(tabId).performClick();
        // Waiting for a resumed fragment of the type comes before settle, so the reloads triggered
        // on resume are the ones settled.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.isResumed()));
        settle();
        // findFirst().get() cannot come up empty here, because the wait above already saw an
        // instance.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /**
     * Sets the text first and then sends IME_ACTION_SEARCH, as the keyboard's search key does, so
     * the tab reads the new text.
     */
    static void search(EditText box, String text) {
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Lists from down to to, both ends included: desc(125, 106) maps i from 106 to 125 to 231 - i,
     * giving 125, 124, ... 106 (20 values).
     */
    static List<Integer> desc(int from, int to) {
        return IntStream.rangeClosed(to, from).mapToObj(i -> from + to - i).collect(Collectors.toList());
    }

    /**
     * Advances the main looper's clock by the duration and runs the tasks that fall due, so timers
     * of minutes pass instantly.
     */
    static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
