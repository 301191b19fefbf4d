/*
 * Each test starts the app, presses one toolbar button and follows the screen it starts. The
 * search test checks the refusal for a single letter and the matches for a word. The TV test seeds
 * 22 extra rows in the default data, then checks the first page, the next page and a search. The
 * liked test writes a like on the server directly and reads it back in the liked list.
 */
package com.brinorel.moanews;

import static com.brinorel.moanews.SourcesTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.adapter.LectureListAdapter;
import com.brinorel.moanews.adapter.NewsMyLikeListAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The screens that the home screen's toolbar opens: search, TV and liked news. */
public class HomeToolbarTest extends AppTest {

    @Test
    public void searchFindsTitlesWithTheWordAndRefusesOneLetter() {
        MainActivity main = startApp();
        main.findViewById(R.id.toolbarSearch).performClick();
        SearchActivity search = next(main, SearchActivity.class);
        RecyclerView list = search.findViewById(R.id.list);

        // A single letter is refused with a toast before any request is sent, so the list stays
        // empty.
        search(search, "단");
        // settle lets any stray request come back, so the count of 0 below cannot pass just
        // because an answer was still on its way.
        settle();
        assertEquals("2자 이상 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        search(search, "단독");
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        // The default data holds exactly four titles containing that word; every result must
        // contain it.
        assertEquals(4, adapter.getItemCount());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertTrue(adapter.getItem(i).title.contains("단독"));
        }
    }

    @Test
    public void tvListPagesAndSearches() throws Exception {
        useData(data -> {
            JsonArray tvs = data.getAsJsonArray("tvs");
            // Adds seq 10 to 31, so 22 rows, enough for more than one page.
            for (int seq = 10; seq < 32; seq++) {
                JsonObject tv = new JsonObject();
                tv.addProperty("seq", seq);
                tv.addProperty("title", "생활 특강 " + seq);
                tv.addProperty("url", "https://moanews.example/tv/" + seq);
                tvs.add(tv);
            }
        });
        MainActivity main = startApp();
        main.findViewById(R.id.toolbarTv).performClick();
        TvListActivity tv = next(main, TvListActivity.class);
        RecyclerView list = tv.findViewById(R.id.list);
        LectureListAdapter adapter = (LectureListAdapter) list.getAdapter();
        // The first page holds 20 rows.
        waitFor(() -> adapter.getItemCount() == 20);

        // Scrolling to row 19, the last one shown, loads the next page, bringing the total to 25.
        list.scrollToPosition(19);
        waitFor(() -> adapter.getItemCount() == 25);
        Set<Integer> seqs = new HashSet<>();
        for (int i = 0; i < 25; i++) {
            seqs.add(adapter.getItem(i).seq);
        }
        // 25 distinct seqs show that the second page does not repeat rows of the first.
        assertEquals(25, seqs.size());

        search(tv, "강의");
        // The added titles contain 특강, not 강의, so the two matches come from the default rows.
        waitFor(() -> adapter.getItemCount() == 2);
        assertTrue(adapter.getItem(0).title.contains("강의") && adapter.getItem(1).title.contains("강의"));
    }

    @Test
    public void likedListShowsWhatWasLiked() {
        MainActivity main = startApp();
        // The like is written on the server with the device's id, outside any screen, so only the
        // liked list's own load can show it.
        call(service().insertNewsLike(118, MainActivity.DEVICE_ID));

        main.findViewById(R.id.toolbarLike).performClick();
        NewsMyLikeActivity liked = next(main, NewsMyLikeActivity.class);
        RecyclerView list = liked.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(118, ((NewsMyLikeListAdapter) list.getAdapter()).getItem(0).seq);
    }
}
