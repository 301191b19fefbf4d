/*
 * Drives the app's scrap tab under Robolectric against the test server. Scraps are inserted on the
 * server under the app's own device id, and the tab's list, category spinner, pull-to-refresh and
 * long-press menu are then checked against the adapter, the visible rows and the server's own
 * list. openScrapTab must run before any helper that reads activity, tab, list or adapter, because
 * it fills those fields. The menu helpers always act on row 0 and idle the main looper after each
 * click, so dialogs and their handlers finish before the next assertion.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ScrapListAdapter;
import com.brinorel.moanews.item.ScrapItem;
import com.brinorel.moanews.lib.EtcLib;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ScrapTest extends AppTest {

    /**
     * The same id the app sends, so the scraps inserted here are the ones the tab lists.
     */
    final String deviceId = EtcLib.getInstance().getDeviceId(RuntimeEnvironment.getApplication());

    /**
     * These are filled by openScrapTab and stay null until it runs.
     */
    MainActivity activity;
    View tab;
    RecyclerView list;
    ScrapListAdapter adapter;

    @Test
    public void tabPagesScrapsNewestFirstAndFiltersByCategory() {
        // 21 news scraps are one more than the 20 rows of a first page, so a second page is
        // needed.
        for (int seq = 101; seq <= 121; seq++) {
            scrap(seq);
        }
        // Filed as COMM, 201 is the only scrap that is not news, and it is the newest.
        scrap(201);
        openScrapTab();

        // Newest first: 201 heads the first page and 121 follows it.
        assertEquals(201, waitRows(20).getItem(0).otherSeq);
        assertEquals(121, adapter.getItem(1).otherSeq);
        // Scrolling to the last row of the first page loads the next page with the two scraps left
        // over, 22 rows in all, ending at 101.
        list.scrollToPosition(19);
        waitRows(22);
        assertEquals(101, adapter.getItem(21).otherSeq);

        // The list was left at its end, where a first page pages on: each page comes back before
        // the next category is chosen.
        Spinner spinner = tab.findViewById(R.id.kindList);
        // Index 1 leaves out 201, so the list starts at 121. Index 2 keeps only the COMM scrap.
        // Index 3 matches nothing and shows the empty view. Index 0 brings 201 back to the top.
        spinner.setSelection(1);
        waitFor(() -> adapter.getItemCount() >= 20 && adapter.getItem(0).otherSeq == 121);
        settle();
        spinner.setSelection(2);
        waitFor(() -> adapter.getItemCount() == 1);
        settle();
        assertEquals("COMM", adapter.getItem(0).type);
        spinner.setSelection(3);
        waitFor(() -> tab.findViewById(R.id.noData).getVisibility() == View.VISIBLE);
        settle();
        assertEquals(0, adapter.getItemCount());
        spinner.setSelection(0);
        waitFor(() -> adapter.getItemCount() >= 20 && adapter.getItem(0).otherSeq == 201);
        settle();

        // Scrapped elsewhere meanwhile: a pull reloads the first page.
        scrap(301);
        // 301 is filed as SHOP and is now the newest, so after the pull it must head the list with
        // its summary.
        pull(tab.findViewById(R.id.refreshLayout));
        waitFor(() -> adapter.getItemCount() >= 20 && adapter.getItem(0).otherSeq == 301);
        assertEquals("지어낸 할인 정보입니다.", rows(list, R.id.summary).get(0));
    }

    @Test
    public void aScrapOpensItsArticleAndItsMenuSharesCopiesKeepsMemosAndDeletes() {
        // 201 is newer, so it is row 0 and 103 is row 1.
        scrap(103);
        scrap(201);
        openScrapTab();
        waitRows(2);

        // The count is read before the click, so the server's count of the opening can be checked.
        int views = adapter.getItem(1).viewCnt;
        row(list, 1).findViewById(R.id.articleLayout).performClick();
        ArticleViewActivity article = next(activity, ArticleViewActivity.class);
        assertEquals(103, article.seq);
        // Row 1 of the server list is the same scrap, 103, in the same newest-first order as the
        // adapter.
        waitFor(() -> serverScraps().get(1).viewCnt == views + 1);

        menu(0);
        // The share goes out as a chooser whose EXTRA_INTENT holds the text intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        ScrapItem comm = adapter.getItem(0);
        assertTrue(shared, shared.endsWith(comm.title + "\n" + comm.url));

        // Entry 4 copies the same title and url, behind a fixed prefix.
        menu(4);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[모아뉴스!] " + comm.title + "\n" + comm.url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Entry 2 opens the memo dialog empty. Reopening it shows the saved memo, which the second
        // save replaces.
        menu(2);
        memoDialog("", "첫 메모");
        menu(2);
        memoDialog("첫 메모", "바뀐 메모");
        assertEquals("등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("바뀐 메모", rows(list, R.id.memo).get(0));
        assertEquals("바뀐 메모", serverScraps().get(0).memo);

        // Entry 3 asks first. Confirming clears the memo on the server and removes it from the
        // row.
        menu(3);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "삭제했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", serverScraps().get(0).memo);
        assertTrue(rows(list, R.id.memo).isEmpty());

        // Entry 1 drops scrap 201 from the list at once, leaving 103 as row 0. The server's count
        // drops only later, so the test waits for it.
        menu(1);
        assertEquals("스크랩에서 삭제했습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(103, adapter.getItem(0).otherSeq);
        waitFor(() -> serverScraps().size() == 1);
    }

    /** Offline, the next page and a memo fail: the rows stay, the user is told, and the page comes back online. */
    @Test
    public void offlineTheListKeepsItsRowsAMemoSaysItFailedAndThePageIsAskedAgain() {
        // 21 scraps again, one past the first page.
        for (int seq = 101; seq <= 121; seq++) {
            scrap(seq);
        }
        openScrapTab();
        waitRows(20);

        // Offline, the pull-up for page two fails. The empty view must stay hidden because the 20
        // rows remain.
        offline();
        KeywordTabTest.pullUp(list);
        settle();
        assertEquals(View.GONE, tab.findViewById(R.id.noData).getVisibility());
        menu(2);
        // The memo is typed and saved while offline, so the save can only end in the failure
        // toast.
        ShadowDialog.getLatestDialog().<EditText>findViewById(R.id.memo).setText("메모");
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "나중에 다시 시도해주세요".equals(ShadowToast.getTextOfLatestToast()));

        // Back online, asking for the next page again returns the 21st row, 101.
        pointAppAt(server);
        KeywordTabTest.more(list);
        assertEquals(101, adapter.getItem(20).otherSeq);
    }

    private void scrap(int seq) {
        // seq picks the category: 301 is SHOP, 201 is COMM and 121 is NEWS.
        call(service().insertScrap(deviceId, seq > 300 ? "SHOP" : seq > 200 ? "COMM" : "NEWS", seq));
    }

    /**
     * Page 0 of the server's scraps under the category given here. The tests use it to see writes
     * land.
     */
    private List<ScrapItem> serverScraps() {
        return call(service().listScrap(deviceId, "전체", 0));
    }

    private void openScrapTab() {
        activity = startApp();
        activity.findViewById(R.id.tabScrap).performClick();
        // The tab is taken as the second fragment the manager holds, once there are two.
        waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2);
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(1);
        tab = fragment.getView();
        list = tab.findViewById(R.id.list);
        adapter = (ScrapListAdapter) list.getAdapter();
    }

    /**
     * Returns the adapter so a check can follow directly, as in waitRows(20).getItem(0).
     */
    private ScrapListAdapter waitRows(int count) {
        waitFor(() -> adapter.getItemCount() == count);
        return adapter;
    }

    /** Long-presses a row and picks an entry of its menu. */
    private void menu(int which) {
        // Always row 0, the newest scrap. Idling the main looper after each click lets the dialog
        // appear and the chosen entry run.
        row(list, 0).findViewById(R.id.articleLayout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * shown is the text the dialog must already hold. The wait ends once the server has the new
     * memo on scrap 0.
     */
    private void memoDialog(String shown, String memo) {
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.memo);
        assertEquals(shown, edit.getText().toString());
        edit.setText(memo);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> memo.equals(serverScraps().get(0).memo));
    }

    /**
     * Clicks a button of the latest dialog and runs the work the click posts.
     */
    private void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
