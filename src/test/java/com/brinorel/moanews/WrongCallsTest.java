/*
 * Three Robolectric tests drive the app against the replacement server through AppTest's helpers,
 * each checking that a user action lands on the intended record. Tapping a notice must raise that
 * notice's viewCnt by one, and tapping a scrapped article must open it by the article's seq.
 * Picking a keyword in the count list must select it in MainActivity's spinner and list its
 * articles. The last test uses AppTest's static controller main, which startAppAfter also drives
 * when it restarts the app after a server-side change.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.adapter.KeywordCntListAdapter;
import com.brinorel.moanews.adapter.NoticeListAdapter;
import com.brinorel.moanews.lib.DateLib;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Three calls that reached the wrong thing. */
public class WrongCallsTest extends AppTest {

    @Test
    public void noticeTapCountsTheNoticesOwnView() {
        MainActivity main = startApp();
        main.findViewById(R.id.tabScrap).performClick();
        waitFor(() -> main.findViewById(R.id.toolbarSetting) != null);
        main.findViewById(R.id.toolbarSetting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(R.id.notice).performClick();
        NoticeListActivity notices = next(setting, NoticeListActivity.class);

        RecyclerView list = notices.findViewById(R.id.list);
        row(list, 0);
        int seq = ((NoticeListAdapter) list.getAdapter()).getItem(0).seq;
        // The count is read as the server lists it on page 0 with no search, not from the
        // adapter's copy.
        int views = field("/notice/list", "search=&page=0", seq, "viewCnt");
        tap(list, 0);
        // Only a rise of exactly one on this notice's seq ends the wait.
        waitFor(() -> field("/notice/list", "search=&page=0", seq, "viewCnt") == views + 1);
    }

    @Test
    public void scrappedArticleOpensTheArticleNotTheScrapRow() {
        MainActivity main = startApp();
        // The server refuses a scrap whose type differs from its article's, so the data must hold
        // article 110 as NEWS; the scrap itself gets a seq of its own.
        call(service().insertScrap(MainActivity.DEVICE_ID, Constant.TYPE_NEWS, 110));
        main.findViewById(R.id.tabScrap).performClick();
        waitFor(() -> main.findViewById(R.id.kindList) != null);

        RecyclerView list = currentList(main);
        // The server lists scraps newest first, so row 0 is the one just inserted.
        row(list, 0).findViewById(R.id.articleLayout).performClick();
        ArticleViewActivity article = next(main, ArticleViewActivity.class);
        assertEquals(110, article.getIntent().getIntExtra(Constant.ARTICLE_SEQ, 0));
    }

    @Test
    public void keywordChosenInTheCountListSelectsAndLoadsThatKeyword() {
        String maxDate = DateLib.getInstance().getAfterMonthYmd("", 1);
        // buyCnt 1 at 300 points matches the server's 300-per-unit price, so the purchase goes
        // through and the member's maxKeywordCntListViewDate becomes maxDate.
        startAppAfter(() -> call(service().updateMemberKeywordCntListViewBuy(MainActivity.DEVICE_ID, 1, 300, maxDate)));
        MainActivity mainActivity = main.get();
        mainActivity.findViewById(R.id.tabNewsKeyword).performClick();
        waitFor(() -> mainActivity.findViewById(R.id.keywordList) != null);

        KeywordCntListActivity counts = Robolectric.buildActivity(KeywordCntListActivity.class).setup().get();
        RecyclerView countList = counts.findViewById(R.id.list);
        KeywordCntListAdapter adapter = (KeywordCntListAdapter) countList.getAdapter();
        waitFor(() -> adapter.getItemCount() > 0);
        int position = 0;
        // The loop has no bound, so the count list must contain 속보.
        while (!adapter.getItem(position).keyword.equals("속보")) {
            position++;
        }
        row(countList, position).findViewById(R.id.layout).performClick();
        waitFor(counts::isFinishing);

        main.pause().resume();
        Spinner spinner = mainActivity.findViewById(R.id.keywordList);
        assertEquals("속보", spinner.getSelectedItem());
        ArticleListAdapter articles = (ArticleListAdapter) currentList(mainActivity).getAdapter();
        // The server sends rows in descending seq order, so item 0 is the newest matching article.
        waitFor(() -> articles.getItemCount() == 3 && articles.getItem(0).seq == 121);
        for (int i = 0; i < articles.getItemCount(); i++) {
            assertTrue(articles.getItem(i).title.contains("속보"));
        }
    }

    /** Starts the app once a device id exists: the first start makes it, the second loads the member again. */
    private static void startAppAfter(Runnable serverChange) {
        startApp();
        // Runs between the two starts so the member loaded by the second start already holds the
        // change.
        serverChange.run();
        main.pause().stop().destroy();
        startApp();
    }

    /**
     * Gives the list of the first visible fragment; if no fragment is visible, the test fails.
     */
    private static RecyclerView currentList(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no tab shown");
    }
}
