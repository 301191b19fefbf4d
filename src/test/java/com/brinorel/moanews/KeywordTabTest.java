/*
 * Drives the keyword news tab against keywords saved on the server before the app starts.
 * keywordTab saves them, starts the app, opens the tab and waits for its first rows. more pulls up
 * at the end of the list for the next page, and pullUp waits out the one-second pull guard first.
 * The tests check the paging order, the filter chosen in the spinner, the timed auto reload and
 * its cancelling, and the notification history screen. They compare lists of seqs, so the order
 * the server returns matters.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.RemoteService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeywordTabTest extends AppTest {

    // Articles whose title holds 가상, 연예인, 코로나 or 속보 (없는말 matches none), seq DESC.
    static final List<Integer> PAGE0 = Arrays.asList(125, 124, 123, 122, 121, 120, 118, 117, 116, 115,
            114, 113, 112, 110, 108, 107, 106, 105, 104, 103);
    /**
     * Keywords are joined with @, and each one, the last included, ends with @.
     */
    static final String KEYWORDS = "가상@연예인@코로나@속보@없는말@";

    MainActivity home;

    /** The device's news keywords as the register screen saves them, then the keyword tab. */
    View keywordTab(String keywords) {
        // Uses the same device id the app sends, so the keywords are saved on the row the app
        // later reads.
        String deviceId = EtcLib.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
        // The keywords are saved before startApp, so the tab's first load already filters by them.
        call(service().updateKeywordNews(deviceId, keywords));
        home = startApp();
        home.findViewById(R.id.tabNewsKeyword).performClick();
        View tab = fragment(home, NewsKeywordListFragment.class).getView();
        waitFor(() -> tab.<RecyclerView>findViewById(R.id.list).getAdapter().getItemCount() > 0);
        return tab;
    }

    static Fragment fragment(MainActivity home, Class<? extends Fragment> type) {
        // Waits until the fragment is attached, because the tab is added only after the member has
        // loaded.
        waitFor(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get();
    }

    static List<Integer> seqs(RecyclerView list) {
        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        List<Integer> seqs = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            seqs.add(adapter.getItem(i).seq);
        }
        return seqs;
    }

    /** Pulls up at the end of the list for the next page, then goes back to the top. */
    static void more(RecyclerView list) {
        // The count is taken before the pull, so the wait below ends only when a new page has been
        // appended.
        int shown = list.getAdapter().getItemCount();
        pullUp(list);
        waitFor(() -> list.getAdapter().getItemCount() > shown);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls from the top to the end of the list, once the last pull's one second is over. */
    static void pullUp(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling from the top to the last row is the pull up that requests the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allKeywordsPageOnAndOneKeywordNarrows() {
        View tab = keywordTab(KEYWORDS);
        RecyclerView list = tab.findViewById(R.id.list);
        assertEquals(PAGE0, seqs(list));

        more(list);
        // The second page continues the descending order: 102 and 101 come right after PAGE0's
        // 103.
        assertEquals(Arrays.asList(102, 101), seqs(list).subList(20, 22));

        Spinner spinner = tab.findViewById(R.id.keywordList);
        assertEquals("전체", spinner.getSelectedItem());
        // The spinner lists 전체 first, then the keywords in their saved order, so position 3 is
        // 코로나.
        assertEquals("코로나", spinner.getItemAtPosition(3));
        spinner.setSelection(3);
        // Only three matching titles contain 코로나, so choosing it replaces the list with those rows
        // rather than adding them.
        waitFor(() -> seqs(list).equals(Arrays.asList(123, 115, 107)));

        // Position 5 is 없는말, which matches no title, so the list empties and noData is shown.
        spinner.setSelection(5);
        waitFor(() -> tab.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void autoReloadRunsEverySetMinutesUntilItsButtonStopsIt() {
        new PrefLib(RuntimeEnvironment.getApplication()).setAutoPlayMinutes(3);
        View tab = keywordTab(KEYWORDS);
        RecyclerView list = tab.findViewById(R.id.list);
        View fab = tab.findViewById(R.id.fab);

        // Loading a second page first leaves 22 rows, so a reload that brings the list back to
        // PAGE0 (20 rows) can be seen.
        more(list);
        fab.performClick();
        assertTrue(ShadowToast.showedToast("3분 마다 자동으로 조회합니다."));
        // Turning auto reload on also reloads at once, before the first three minutes have passed.
        waitFor(() -> seqs(list).equals(PAGE0));

        more(list);
        // Advancing the looper clock by the set three minutes fires the next reload, which again
        // resets the 22 rows to PAGE0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        waitFor(() -> seqs(list).equals(PAGE0));

        fab.performClick();
        assertEquals("자동 조회를 취소합니다.", ShadowToast.getTextOfLatestToast());
        more(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        settle();
        // Still 22 rows after three more minutes, so no reload ran once the button cancelled it.
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void notificationHistoryPagesTheKeywordAlarmsAndShares() {
        View tab = keywordTab(KEYWORDS);
        tab.findViewById(R.id.noti).performClick();
        NewsNotiActivity noti = next(home, NewsNotiActivity.class);
        RecyclerView list = noti.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(PAGE0, seqs(list));
        more(list);
        assertEquals(Arrays.asList(102, 101), seqs(list).subList(20, 22));

        // The share text of the history screen contains NEWS_NOTI.
        assertTrue(ListScreensTest.shared(noti).contains(RemoteService.NEWS_NOTI));

        // With no keywords saved any more, the next auto reload finds no alarms.
        call(service().updateKeywordNews(MainActivity.DEVICE_ID, ""));
        noti.findViewById(R.id.fab).performClick();
        waitFor(() -> noti.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
