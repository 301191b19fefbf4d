/*
 * Robolectric tests of the news keyword features: registering and deleting keywords, exclusion
 * keywords, buying more keyword slots with points, and reading keyword news aloud through
 * TextToSpeech. The private open helper keeps each screen's ActivityController, so a test can
 * pause, resume or destroy the screen as leaving and coming back do. Saved changes are checked on
 * the server only after the register screen has been taken down. The private tab helper returns
 * the fragment itself, unlike LatestListTest.tab, which returns its view.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.item.KeywordItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class NewsKeywordTest extends AppTest {

    @Test
    public void keywordsAddedAndRemovedAreSavedAndTheKeywordTabFollows() {
        MainActivity app = startApp();
        NewsKeywordListFragment tab = tab(app, R.id.tabNewsKeyword, NewsKeywordListFragment.class);
        ActivityController<NewsKeywordRegisterActivity> register = openRegister(app, tab);

        // The keyword register screen starts with 속보, 연예인, 코로나 and 단독, so adding 환율 and deleting
        // 단독 leaves 4 of 10, which the label wait checks.
        type(register.get(), R.id.keyword, "환율", R.id.add);
        RecyclerView list = register.get().findViewById(R.id.list);
        rows(list, R.id.keyword);
        // The rows are searched by text, since the position of 단독 is not fixed; the first match is
        // deleted.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.keyword)).getText().toString().equals("단독")) {
                row.findViewById(R.id.delete).performClick();
                break;
            }
        }
        waitFor(() -> text(register.get(), R.id.upKeywordText).equals("최대 키워드 개수 4/10"));
        // Pausing, stopping and destroying the screen comes before the server check of the saved
        // list.
        register.pause().stop().destroy();

        List<String> saved = Arrays.asList("속보", "연예인", "코로나", "환율");
        waitFor(() -> savedKeywords().equals(saved));

        // Switching away and back makes the keyword tab reload with the new keywords.
        tab(app, R.id.tabNewsLatest, NewsLatestListFragment.class);
        tab(app, R.id.tabNewsKeyword, NewsKeywordListFragment.class);
        Spinner spinner = tab.getView().findViewById(R.id.keywordList);
        // Five spinner entries with 환율 at index 4 means one entry sits before the four keywords.
        assertEquals(5, spinner.getAdapter().getCount());
        assertEquals("환율", spinner.getAdapter().getItem(4));
        ArticleListAdapter articles = (ArticleListAdapter) ((RecyclerView) tab.getView().findViewById(R.id.list)).getAdapter();
        // Row 109 comes in through 환율, and 110, a 단독 row, is gone with that keyword.
        waitFor(() -> seqs(articles).contains(109));
        assertFalse(seqs(articles).contains(110));
    }

    @Test
    public void anExcludedKeywordKeepsItsArticlesOutOfTheLatestAndKeywordLists() {
        MainActivity app = startApp();
        ActivityController<NewsKeywordRegisterActivity> register =
                openRegister(app, tab(app, R.id.tabNewsKeyword, NewsKeywordListFragment.class));

        // Adding one exclusion moves the label to 1 of the 5 allowed.
        type(register.get(), R.id.keywordExcept, "단독", R.id.addExcept);
        assertEquals("최대 제외 키워드 개수 1/5", text(register.get(), R.id.upKeywordExceptText));
        register.pause().stop().destroy();
        // The exclusion reaches the server once the screen is taken down; the member's
        // keywordExcept field is polled.
        waitFor(() -> "단독".equals(call(service().selectMember(MainActivity.DEVICE_ID, "", "1")).keywordExcept));

        NewsLatestListFragment latest = tab(app, R.id.tabNewsLatest, NewsLatestListFragment.class);
        // The latest tab is pulled to reload with the exclusion; its first row becomes 124, since
        // 125 is a 단독 row.
        pull(latest.getView().findViewById(R.id.refreshLayout));
        ArticleListAdapter articles = (ArticleListAdapter) ((RecyclerView) latest.getView().findViewById(R.id.list)).getAdapter();
        waitFor(() -> articles.getItemCount() > 0 && articles.getItem(0).seq == 124);
        assertEquals(20, articles.getItemCount());
        for (int seq : Arrays.asList(101, 110, 118, 125)) {
            assertFalse(seqs(articles).contains(seq));
        }

        // The keyword tab reloads on the change; the server leaves them out by the member's exclusions.
        NewsKeywordListFragment keyword = tab(app, R.id.tabNewsKeyword, NewsKeywordListFragment.class);
        ArticleListAdapter keywordArticles = (ArticleListAdapter) ((RecyclerView) keyword.getView().findViewById(R.id.list)).getAdapter();
        // The keyword tab reloads without the 단독 rows; nine rows remain, from 123 down to 103.
        waitFor(() -> keywordArticles.getItemCount() > 0 && keywordArticles.getItem(0).seq == 123);
        assertEquals(Arrays.asList(123, 122, 121, 115, 114, 112, 107, 106, 103), seqs(keywordArticles));
    }

    @Test
    public void pointsSpentOnTheSlotScreensRaiseTheLimitsShown() {
        MainActivity app = startApp();
        ActivityController<NewsKeywordRegisterActivity> register =
                openRegister(app, tab(app, R.id.tabNewsKeyword, NewsKeywordListFragment.class));
        Activity screen = register.get();

        // The count toolbar button must start KeywordCntListActivity; only the started intent is
        // checked.
        screen.findViewById(R.id.toolbarKeywordCnt).performClick();
        assertEquals(KeywordCntListActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.findViewById(R.id.upKeyword).performClick();
        // The register screen is paused while a slot screen is on top and resumed after, as coming
        // back does, so it can refresh its limits and points.
        register.pause();
        // Each purchase here costs 50 points: 1000 becomes 950 and then 900.
        buyOne(open(screen, NewsKeywordCntUpActivity.class).get(), 950);
        register.resume();
        screen.findViewById(R.id.upKeywordExcept).performClick();
        register.pause();
        buyOne(open(screen, KeywordExceptCntUpActivity.class).get(), 900);
        register.resume();

        // One bought slot each raises the limits from 10 to 11 and from 5 to 6.
        assertEquals("최대 키워드 개수 4/11", text(screen, R.id.upKeywordText));
        assertEquals("최대 제외 키워드 개수 0/6", text(screen, R.id.upKeywordExceptText));
        assertEquals("900 모아", text(screen, R.id.toolbarPoint));
    }

    @Test
    public void keywordReadingSpeaksTheKeywordNews() throws Exception {
        MainActivity app = startApp();
        NewsKeywordListFragment tab = tab(app, R.id.tabNewsKeyword, NewsKeywordListFragment.class);
        tab.getView().findViewById(R.id.fabSpeak).performClick();
        ActivityController<NewsKeywordReadingActivity> controller = open(app, NewsKeywordReadingActivity.class);
        NewsKeywordReadingActivity reading = controller.get();
        // The reading screen creates the TextToSpeech instance, so the last one built is the one
        // to inspect.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // 단독, 속보, 연예인 and 코로나 are in 13 titles, each queued once.
        waitFor(() -> text(reading, R.id.viewCnt).endsWith("대기중 뉴스 13건"));
        // The screen ignores taps within 2 s of the clock's start (Robolectric's starts near 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        reading.findViewById(R.id.fab).performClick();
        // 125 is the newest; after it the queue stays empty (sleeps take no time here: stop soon).
        String newest = "[단독] 가상 전자회사 접는 태블릿 공개";
        // substring(5) drops the five-character "[단독] " prefix, so the match holds whether or not
        // the spoken text keeps it.
        waitFor(() -> String.valueOf(shadowOf(tts).getLastSpokenText()).contains(newest.substring(5)));
        // Pausing ends the reading and the join waits up to 5 s for the speaking thread, so the
        // spoken list is complete before it is read.
        controller.pause();
        reading.speakThread.join(5000);

        // Oldest first, none twice (the refetch below 5 answers queued ones again), none without a keyword.
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        assertEquals("[단독] 가상 반도체 기업, 신공장 설립 검토", spoken.get(1));
        assertEquals(1, Collections.frequency(spoken, newest));
        assertEquals(1, Collections.frequency(spoken, "연예인 자선 바자회 수익금 기부"));
        assertFalse(spoken.contains("국회, 가상 예산안 심사 일정 합의"));
    }

    /**
     * Clicks the tab, waits for a resumed fragment of the type and returns it, and fails with the
     * type's name if none is found.
     */
    private static <T extends Fragment> T tab(MainActivity app, int tabId, Class<T> type) {
        app.findViewById(tabId).performClick();
        waitFor(() -> app.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> type.isInstance(f) && f.isResumed()));
        for (Fragment f : app.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static ActivityController<NewsKeywordRegisterActivity> openRegister(MainActivity app, NewsKeywordListFragment tab) {
        tab.getView().findViewById(R.id.edit).performClick();
        return open(app, NewsKeywordRegisterActivity.class);
    }

    /** As AppTest.next, keeping the controller to pause and resume the screen as leaving and coming back do. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // peek checks the started screen's class without taking the intent, so
        // getNextStartedActivity can still hand it to buildActivity; setup creates, starts and
        // resumes the screen.
        assertEquals(type.getName(), shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
        settle();
        return controller;
    }

    /**
     * Types into a field and presses the button that submits it.
     */
    private static void type(Activity screen, int editId, String text, int buttonId) {
        ((EditText) screen.findViewById(editId)).setText(text);
        screen.findViewById(buttonId).performClick();
    }

    /** Buys one slot with points and waits for the answer. */
    private static void buyOne(Activity screen, int pointAfter) {
        // The purchase asks for confirmation, so the dialog's positive button is pressed before
        // waiting for the point balance.
        screen.findViewById(R.id.buy).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MainActivity.getMemberItem().point == pointAfter);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads the keywords the server holds for this device, in the order it lists them.
     */
    private static List<String> savedKeywords() {
        List<String> words = new ArrayList<>();
        for (KeywordItem item : call(service().listKeywordNews(MainActivity.DEVICE_ID))) {
            words.add(item.keyword);
        }
        return words;
    }

    /**
     * Copies the adapter's seqs in row order, for the order-sensitive asserts.
     */
    private static List<Integer> seqs(ArticleListAdapter adapter) {
        List<Integer> seqs = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            seqs.add(adapter.getItem(i).seq);
        }
        return seqs;
    }
}
