/*
 * Checks the writer selectors reached from the news, COMM and shop tabs of the app's start screen.
 * It covers which writers are ticked and saved, how the saved choice narrows each tab's list, and
 * each writer's own list with its search, pull and last page. Tabs come from one start activity
 * kept in home. selector pauses that activity and save resumes it, so a test that leaves a
 * selector without save resumes it itself. Lists are compared by their seqs using helpers shared
 * with KeywordTabTest and LatestListTest, and server data is changed through useData or answered
 * by a local HTTP server.
 */
package com.brinorel.moanews;

import static com.brinorel.moanews.KeywordTabTest.fragment;
import static com.brinorel.moanews.KeywordTabTest.seqs;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SourcesTest extends AppTest {

    /**
     * Started by the first tab call of a test and reused by the later ones.
     */
    MainActivity home;

    /** A tab of the app's start, once its list has rows. */
    View tab(int tabId, Class<? extends androidx.fragment.app.Fragment> type) {
        if (home == null) {
            home = startApp();
        }
        // The tab's view is taken from its fragment after the click, and the wait ends once its
        // list has a row.
        home.findViewById(tabId).performClick();
        View tab = fragment(home, type).getView();
        waitFor(() -> tab.<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount() > 0);
        return tab;
    }

    <T extends Activity> T selector(View tab, Class<T> type) {
        tab.findViewById(R.id.toolbarSelector).performClick();
        // The start activity is paused, as leaving it for the selector would do.
        main.pause();
        T selector = next(home, type);
        waitFor(() -> selector.<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount() > 0);
        return selector;
    }

    static List<String> ticked(Activity selector) {
        // Reads the ticks from the list's children in row order, taking child i as row i. Only
        // rows laid out as children are counted.
        RecyclerView writers = selector.findViewById(R.id.list);
        List<String> names = rows(writers, R.id.writer);
        List<String> ticked = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (writers.getChildAt(i).<CheckBox>findViewById(R.id.check).isChecked()) {
                ticked.add(names.get(i));
            }
        }
        return ticked;
    }

    /** Ticks exactly the given writers, saves, and goes back to the tab. */
    void save(Activity selector, String... keep) {
        // Clicks only the boxes whose tick differs from keep. With none ticked and two names in
        // keep, exactly those two are clicked.
        RecyclerView writers = selector.findViewById(R.id.list);
        List<String> names = rows(writers, R.id.writer);
        for (int i = 0; i < names.size(); i++) {
            CheckBox check = writers.getChildAt(i).findViewById(R.id.check);
            if (check.isChecked() != Arrays.asList(keep).contains(names.get(i))) {
                check.performClick();
            }
        }
        // Saving, finishing the selector and resuming the start activity together stand for going
        // back to the tab.
        selector.findViewById(R.id.toolbarSave).performClick();
        selector.finish();
        main.resume();
    }

    static void search(Activity screen, String text) {
        LatestListTest.search(screen.findViewById(R.id.searchName), text);
    }

    @Test
    public void newsWritersChosenAreSavedAndLeaveOnlyTheirArticlesInTheLatestTab() {
        View tab = tab(R.id.tabNewsLatest, NewsLatestListFragment.class);
        NewsWriterSelectorActivity selector = selector(tab, NewsWriterSelectorActivity.class);
        // Nothing saved yet: every writer is ticked; the toolbar button ticks all, then none.
        assertEquals(Arrays.asList("누리타임즈", "모아경제", "새벽뉴스", "한빛일보"), ticked(selector));
        selector.findViewById(R.id.toolbarTotal).performClick();
        selector.findViewById(R.id.toolbarTotal).performClick();
        assertEquals(Arrays.asList(), ticked(selector));

        save(selector, "새벽뉴스", "한빛일보");
        assertEquals("나의 관심 뉴스사를 저장했습니다.", ShadowToast.getTextOfLatestToast());
        // The choice is stored as quoted names joined by commas.
        assertEquals("'새벽뉴스','한빛일보'", new PrefLib(home).getMyNewsWriter());
        RecyclerView list = tab.findViewById(R.id.list);
        // Only the two kept writers' articles stay, newest first. 한빛일보's rows are 122, 118 … 102
        // (see the writer test below), so 123, 119 … 103 belong to 새벽뉴스.
        waitFor(() -> seqs(list).equals(Arrays.asList(123, 122, 119, 118, 115, 114, 111, 110, 107, 106, 103, 102)));

        // A reopened selector ticks just the saved writers.
        assertEquals(Arrays.asList("새벽뉴스", "한빛일보"), ticked(selector(tab, NewsWriterSelectorActivity.class)));
    }

    @Test
    public void commAndShopWritersChosenApplyToTheirTabs() {
        View comm = tab(R.id.tabComm, CommLatestListFragment.class);
        // Keeping one COMM writer stores it quoted and leaves only its two articles, 204 and 201.
        save(selector(comm, CommWriterSelectorActivity.class), "코인광장");
        assertEquals("'코인광장'", new PrefLib(home).getMyCommWriter());
        waitFor(() -> seqs(comm.findViewById(R.id.list)).equals(Arrays.asList(204, 201)));

        View shop = tab(R.id.tabShop, ShopLatestListFragment.class);
        // Keeping one shop writer leaves only its three articles.
        save(selector(shop, ShopWriterSelectorActivity.class), "핫딜모음");
        assertEquals("'핫딜모음'", new PrefLib(home).getMyShopWriter());
        waitFor(() -> seqs(shop.findViewById(R.id.list)).equals(Arrays.asList(306, 304, 302)));
    }

    /** Taps a writer's name in the selector: that writer's own list. */
    <T extends Activity> T each(Activity selector, String writer, Class<T> type) {
        RecyclerView writers = selector.findViewById(R.id.list);
        writers.getChildAt(rows(writers, R.id.writer).indexOf(writer)).findViewById(R.id.writer).performClick();
        T each = next(selector, type);
        assertEquals(writer, each.<TextView>findViewById(R.id.toolbarTitle).getText().toString());
        waitFor(() -> each.<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount() > 0);
        return each;
    }

    @Test
    public void oneWritersListSearchesOnlyThatWriter() {
        View news = tab(R.id.tabNewsLatest, NewsLatestListFragment.class);
        NewsWriterSelectorActivity newsWriters = selector(news, NewsWriterSelectorActivity.class);
        NewsEachListActivity each = each(newsWriters, "모아경제", NewsEachListActivity.class);
        RecyclerView list = each.findViewById(R.id.list);
        // 모아경제's articles are every fourth seq from 125 down to 101.
        assertEquals(Arrays.asList(125, 121, 117, 113, 109, 105, 101), seqs(list));
        // Only 109 fails to match this search.
        search(each, "가상");
        waitFor(() -> seqs(list).equals(Arrays.asList(125, 121, 117, 113, 105, 101)));
        // A search that matches nothing empties the list and shows the empty view.
        search(each, "없는말");
        waitFor(() -> each.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // The next writer's list starts without the last search.
        each.finish();
        // 한빛일보's list opens with all six of its articles.
        RecyclerView other = each(newsWriters, "한빛일보", NewsEachListActivity.class).findViewById(R.id.list);
        assertEquals(Arrays.asList(122, 118, 114, 110, 106, 102), seqs(other));
        // The selector is left without save, so the start activity is resumed here.
        newsWriters.finish();
        main.resume();

        View comm = tab(R.id.tabComm, CommLatestListFragment.class);
        CommEachListActivity commEach = each(selector(comm, CommWriterSelectorActivity.class), "코인광장", CommEachListActivity.class);
        assertEquals(Arrays.asList(204, 201), seqs(commEach.findViewById(R.id.list)));
        search(commEach, "지갑");
        waitFor(() -> seqs(commEach.findViewById(R.id.list)).equals(Arrays.asList(204)));
        // The COMM list and its selector stay open, and the start activity is resumed before its
        // shop tab is used.
        main.resume();

        View shop = tab(R.id.tabShop, ShopLatestListFragment.class);
        ShopEachListActivity shopEach = each(selector(shop, ShopWriterSelectorActivity.class), "알뜰장터", ShopEachListActivity.class);
        assertEquals(Arrays.asList(305, 303, 301), seqs(shopEach.findViewById(R.id.list)));
        search(shopEach, "쿠팡");
        waitFor(() -> seqs(shopEach.findViewById(R.id.list)).equals(Arrays.asList(305, 301)));
        // Clearing the search brings back all three of the writer's articles.
        shopEach.findViewById(R.id.clear).performClick();
        waitFor(() -> seqs(shopEach.findViewById(R.id.list)).equals(Arrays.asList(305, 303, 301)));
    }

    /** An article the writer publishes while the list is open shows on a pull. */
    @Test
    public void aWritersListShowsANewArticleOnAPull() throws Exception {
        NewsWriterSelectorActivity newsWriters = selector(tab(R.id.tabNewsLatest, NewsLatestListFragment.class), NewsWriterSelectorActivity.class);
        NewsEachListActivity each = each(newsWriters, "모아경제", NewsEachListActivity.class);
        useData(data -> {
            // The copy keeps the first article's other fields, its writer included. The test
            // expects it at the top of 모아경제's list after the pull.
            JsonObject article = data.getAsJsonArray("articles").get(0).getAsJsonObject().deepCopy();
            article.addProperty("seq", 126);
            data.getAsJsonArray("articles").add(article);
        });

        pull(each.findViewById(R.id.refreshLayout));
        waitFor(() -> seqs(each.findViewById(R.id.list)).get(0) == 126);
    }

    /** A server that answers "no content" (204, no body) for the writer: the list shows no data. */
    @Test
    public void aWritersListTakesAnAnswerWithoutBody() throws Exception {
        NewsWriterSelectorActivity newsWriters = selector(tab(R.id.tabNewsLatest, NewsLatestListFragment.class), NewsWriterSelectorActivity.class);
        NewsEachListActivity each = each(newsWriters, "모아경제", NewsEachListActivity.class);
        // Port 0 takes a free port, which is read back below.
        HttpServer noContent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noContent.createContext("/", exchange -> {
            // A length of -1 sends the 204 with no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        noContent.start();
        try {
            // Points the app's service at this server for the pull.
            System.setProperty(ServiceGenerator.SERVER_PROPERTY, "http://127.0.0.1:" + noContent.getAddress().getPort());
            pull(each.findViewById(R.id.refreshLayout));
            waitFor(() -> each.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        } finally {
            // Stopped even when the wait fails, so the port is freed.
            noContent.stop(0);
        }
    }

    /** Each article three times more: the tabs and a writer's list end on an empty page, and their spinner goes. */
    @Test
    public void anEmptyLastPageHidesTheSpinner() throws Exception {
        useData(data -> {
            JsonArray articles = data.getAsJsonArray("articles");
            // The size is read before copying, so the copies added inside the loop are not copied
            // again. Each article gains copies at seq +1000, +2000 and +3000; for example, 101
            // gives 1101, 2101 and 3101.
            int given = articles.size();
            for (int copy = 1; copy <= 3; copy++) {
                for (int i = 0; i < given; i++) {
                    JsonObject article = articles.get(i).getAsJsonObject().deepCopy();
                    article.addProperty("seq", article.get("seq").getAsInt() + 1000 * copy);
                    articles.add(article);
                }
            }
        });

        lastPageIsEmpty(tab(R.id.tabComm, CommLatestListFragment.class));
        lastPageIsEmpty(tab(R.id.tabShop, ShopLatestListFragment.class));
        NewsWriterSelectorActivity newsWriters = selector(tab(R.id.tabNewsLatest, NewsLatestListFragment.class), NewsWriterSelectorActivity.class);
        // The decor view gives the helper the activity's views under one root.
        lastPageIsEmpty(each(newsWriters, "모아경제", NewsEachListActivity.class).getWindow().getDecorView());
    }

    private static void lastPageIsEmpty(View screen) {
        RecyclerView list = screen.findViewById(R.id.list);
        // A first page of 20 rows, then more loads the next page. A further pull-up brings an
        // empty page, which must add no row and hide the progress bar.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        KeywordTabTest.more(list);
        int shown = list.getAdapter().getItemCount();
        KeywordTabTest.pullUp(list);
        settle();
        assertEquals(shown, list.getAdapter().getItemCount());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }
}
