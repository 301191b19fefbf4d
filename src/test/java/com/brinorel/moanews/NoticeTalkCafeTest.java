/*
 * Robolectric tests of the notice, talk and cafe lists opened from Settings. A @Before step adds
 * rows 4 to 21 to each stub list, and the open helper checks a first page of 20, the second page
 * on scroll, a padded search and its clear before a test goes on. The notice test opens rows as
 * web or text screens and checks the server's view counts; another checks how a notice page
 * handles app links; the talk and cafe test opens rows in the web screen.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class NoticeTalkCafeTest extends AppTest {

    /** Rows 4 to 21 of each list, titled "공지 4", "이야기 4", "카페 4"..., so that a second page exists. */
    @Before
    public void addRows() throws Exception {
        useData(data -> {
            // Adds 18 rows per list; with "21" as the newest title, a page of 20 leaves one row
            // for the second page.
            for (int seq = 4; seq <= 21; seq++) {
                // Each stub row gets a seq, a title like "공지 4" and a URL under the list's kind.
                data.getAsJsonArray("notices").add(row(seq, "공지", "notice"));
                data.getAsJsonArray("talks").add(row(seq, "이야기", "talk"));
                data.getAsJsonArray("cafes").add(row(seq, "카페", "cafe"));
            }
        });
    }

    @Test
    public void noticesListSearchPageAndOpenAsTextOrInTheWebScreenCountingTheView() {
        // The first row is the newest, seq 21, and it opens in the web notice screen.
        NoticeListActivity notices = open(R.id.notice, NoticeListActivity.class, "공지");
        RecyclerView list = notices.findViewById(R.id.list);

        tap(list, 0);
        NoticeViewActivity web = next(notices, NoticeViewActivity.class);
        assertEquals("https://moanews.example/notice/21", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // 안내 matches two notices; the second one opens as text, with its title and description
        // shown.
        search(notices, "안내");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        tap(list, 1);
        NoticeTextViewActivity text = next(notices, NoticeTextViewActivity.class);
        assertEquals("서비스 점검 안내", ((TextView) text.findViewById(R.id.toolbarTitle)).getText().toString());
        assertEquals("12월 3일 새벽 2시부터 4시까지 점검합니다.", ((TextView) text.findViewById(R.id.description)).getText().toString());

        // View counts are read from the server's list pages: seq 21 on page 0 and seq 1 on page 1
        // reach 1, while seq 20, never opened, stays 0.
        waitFor(() -> field("/notice/list", "search=&page=0", 21, "viewCnt") == 1
                && field("/notice/list", "search=&page=1", 1, "viewCnt") == 1);
        assertEquals(0, field("/notice/list", "search=&page=0", 20, "viewCnt"));
    }

    /** A notice page's links to apps open only what a browser could, and one to a missing store is no crash. */
    @Test
    public void noticeLinksToAppsOpenAsFromABrowser() {
        NoticeListActivity notices = open(R.id.notice, NoticeListActivity.class, "공지");
        tap(notices.findViewById(R.id.list), 0);
        NoticeViewActivity notice = next(notices, NoticeViewActivity.class);
        WebView page = notice.findViewById(R.id.webview);
        WebViewClient client = shadowOf(page).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(page, "intent://open#Intent;scheme=moanews;package=" + notice.getPackageName() + ";end"));
        Intent app = shadowOf(notice).getNextStartedActivity();
        assertEquals(notice.getPackageName(), app.getPackage());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // This device has no store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "market://details?id=com.example.reader"));
    }

    @Test
    public void talkAndCafeListSearchPageAndOpenTheWebScreen() {
        // Each entry holds the Settings row, the screen class, the title prefix and the URL path
        // segment.
        Object[][] screens = {{R.id.talk, TalkListActivity.class, "이야기", "talk"}, {R.id.cafe, CafeListActivity.class, "카페", "cafe"}};
        for (Object[] screen : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = open((Integer) screen[0], (Class<? extends Activity>) screen[1], (String) screen[2]);
            // After the clear in open, row index 1 is seq 20, whose title and URL the web screen
            // must show.
            tap(activity.findViewById(R.id.list), 1);
            WebViewActivity web = next(activity, WebViewActivity.class);
            assertEquals(screen[2] + " 20", ((TextView) web.findViewById(R.id.toolbarTitle)).getText().toString());
            assertEquals("https://moanews.example/" + screen[3] + "/20", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    private static JsonObject row(int seq, String title, String kind) {
        JsonObject row = new JsonObject();
        row.addProperty("seq", seq);
        row.addProperty("title", title + " " + seq);
        row.addProperty("url", "https://moanews.example/" + kind + "/" + seq);
        return row;
    }

    /**
     * Opens the list from Settings as a user does, and checks its first page, the next page on
     * scrolling to the end, a search (trimmed) and clearing it.
     */
    private static <T extends Activity> T open(int settingRow, Class<T> type, String title) {
        MainActivity main = startApp();
        main.findViewById(R.id.tabScrap).performClick();
        // The settings button lives in the scrap tab, so the wait lets that tab show before it is
        // clicked.
        waitFor(() -> main.findViewById(R.id.toolbarSetting) != null);
        main.findViewById(R.id.toolbarSetting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        setting.findViewById(settingRow).performClick();
        T activity = next(setting, type);

        RecyclerView list = activity.findViewById(R.id.list);
        // The first row is the newest title, 21, and the first page holds 20 rows.
        assertEquals(title + " 21", rows(list, R.id.title).get(0));
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        waitFor(() -> list.getAdapter().getItemCount() == 21);

        // The padded search " X 2 " must be trimmed; it then matches only "X 21" and "X 20".
        search(activity, " " + title + " 2 ");
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList(title + " 21", title + " 20"), rows(list, R.id.title));

        activity.findViewById(R.id.clear).performClick();
        // Clearing brings back the unfiltered first page of 20 rows.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        return activity;
    }

    /**
     * Sets the search text and sends IME_ACTION_SEARCH, as the keyboard's search key does.
     */
    private static void search(Activity activity, String text) {
        EditText search = activity.findViewById(R.id.searchName);
        search.setText(text);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
