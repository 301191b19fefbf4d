/*
 * Starts the app and checks its first list: 20 rows with seq 125 first, the first row showing that
 * item's summary, and a member point balance of 1000.
 */
package com.brinorel.moanews;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;

import org.junit.Test;

public class MainActivityTest extends AppTest {

    @Test
    public void startListsTheServersLatestNews() {
        MainActivity activity = startApp();

        RecyclerView list = activity.findViewById(R.id.list);
        // The adapter may still be null before the first answer, so it is checked first.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        ArticleListAdapter adapter = (ArticleListAdapter) list.getAdapter();
        assertEquals(20, adapter.getItemCount());
        assertEquals(125, adapter.getItem(0).seq);
        assertEquals(adapter.getItem(0).summary, rows(list, R.id.summary).get(0));
        assertEquals(1000, MainActivity.getMemberItem().point);
    }
}
