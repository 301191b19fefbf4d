/*
 * Checks that opening an article from the latest tab counts a view on the server and loads the
 * article's address. It also checks that liking the article shows it in the liked list and
 * unliking removes it. Finally, a today item opens in the web screen with its own title and
 * address.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.adapter.NewsMyLikeListAdapter;

import org.junit.Test;

public class ArticleViewTest extends AppTest {

    /**
     * Reads the view count straight from the server's latest list, because the app's article items
     * do not hold it.
     */
    private int viewCnt(int seq) {
        return field("/news/latest/list", "deviceId=x&page=0&lastSeq=0", seq, "viewCnt");
    }

    @Test
    public void articleFromTheLatestTabCountsItsViewAndIsLikedAndUnliked() {
        MainActivity main = startApp();
        RecyclerView list = main.findViewById(R.id.list);
        row(list, 0).findViewById(R.id.article).performClick();
        // The count is read before next() builds the article screen, so the +1 checked later can
        // only come from that screen opening.
        int before = viewCnt(125);

        ArticleViewActivity article = next(main, ArticleViewActivity.class);
        String title = ((ArticleListAdapter) list.getAdapter()).getItem(0).title;
        assertEquals(title, ((TextView) article.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView webView = article.findViewById(R.id.webview);
        // The article screen loads the news page on the example host for seq 125, the first row.
        assertEquals("https://moanews.example/news/125", shadowOf(webView).getLastLoadedUrl());
        // Waits for exactly one more view; a second count for the same opening would never match
        // before + 1.
        waitFor(() -> viewCnt(125) == before + 1);

        TextView like = article.findViewById(R.id.toolbarLike);
        like.performClick();
        waitFor(like::isSelected);
        // The like is passed back through MainActivity's static fields, which AppTest resets to 0
        // and false before each test.
        assertEquals(125, MainActivity.ARTICLE_LIKE_SEQ);
        assertTrue(MainActivity.ARTICLE_IS_LIKE);

        main.findViewById(R.id.toolbarLike).performClick();
        NewsMyLikeActivity liked = next(main, NewsMyLikeActivity.class);
        RecyclerView likedList = liked.findViewById(R.id.list);
        waitFor(() -> likedList.getAdapter() != null && likedList.getAdapter().getItemCount() == 1);
        assertEquals(125, ((NewsMyLikeListAdapter) likedList.getAdapter()).getItem(0).seq);

        // A second tap on the same like view removes the like; isSelected turning false shows that
        // the answer came back.
        like.performClick();
        waitFor(() -> !like.isSelected());
        main.findViewById(R.id.toolbarLike).performClick();
        NewsMyLikeActivity unliked = next(main, NewsMyLikeActivity.class);
        // settle gives the liked screen time for its load, so noData is checked after the empty
        // answer rather than before it.
        settle();
        assertTrue(unliked.findViewById(R.id.noData).isShown());
    }

    @Test
    public void todayItemOpensInTheWebScreen() {
        MainActivity main = startApp();
        main.findViewById(R.id.toolbarToday).performClick();
        NewsTodayActivity today = next(main, NewsTodayActivity.class);

        RecyclerView list = today.findViewById(R.id.list);
        // tap sends real touch events, because the today list opens items through its touch
        // listener and not through a click.
        tap(list, 0);
        WebViewActivity web = next(today, WebViewActivity.class);
        String title = ((ArticleListAdapter) list.getAdapter()).getItem(0).title;
        assertEquals(title, ((TextView) web.findViewById(R.id.toolbarTitle)).getText().toString());
        WebView webView = web.findViewById(R.id.webview);
        assertEquals(((ArticleListAdapter) list.getAdapter()).getItem(0).url, shadowOf(webView).getLastLoadedUrl());
    }
}
