/*
 * Searches articles by a typed query and shows the results in a paged list that supports
 * pull-to-refresh and load-more. A search-key action with at least 2 trimmed characters calls
 * search(), which stores the query in the search field and loads page 0. Refresh and load-more
 * reuse that stored query through listNewsSearch, with currentPage tracking the newest page.
 * Tapping a row opens its URL in a web view, and a long press saves it as a scrap.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();

    Context context;
    View noData;
    RecyclerView recyclerView;
    ArticleListAdapter listAdapter;
    LinearLayoutManager layoutManager;

    /**
     * Newest page asked for. The callbacks compare their own page with it to drop out-of-date
     * replies.
     */
    int currentPage = 0;
    /**
     * Last submitted query. Refresh and load-more always resend this value, not the text in the
     * box.
     */
    String search = "";
    EditText searchNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        context = this;
        setView();
    }

    private void setView() {

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noData = findViewById(R.id.noData);
        searchNameEdit = findViewById(R.id.searchName);
        // Clears only the input box. The stored query and the listed results stay as they are.
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchNameEdit.setText("");
            }
        });
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH ){
                    // Queries shorter than 2 characters, once trimmed, are rejected.
                    if (v.getText().toString().trim().length() < 2) {
                        MyToast.i(context,"2자 이상 입력해주세요");
                    } else {
                        search();
                        searchNameEdit.clearFocus();
                    }
                }
                // Returns true for every action, so the editor's default handling of any IME
                // action is skipped.
                return true;
            }
        });
        // All three callbacks are empty, so typing by itself never starts a search.
        searchNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(1000);
                currentPage = 0;
                listNewsSearch(search, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);

                // More is fetched only once at least 20 results are listed. For example, if a
                // search returns 8, load-more does nothing.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    listNewsSearch(search, currentPage);
                }
            }
        });
    }

    private void search() {

        // The trimmed text is saved before the box is cleared further down, so later pages still
        // use this query.
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();

        MyLog.d("======================= search " + search);
        EtcLib.getInstance().hideKeyboard(this);
        currentPage = 0;
        listNewsSearch(search, currentPage);

        searchNameEdit.setText("");
    }

    /**
     * The currentPage parameter is the page this request asked for, and
     * SearchActivity.this.currentPage is the newest one. A reply for a page that a newer search or
     * refresh has replaced is ignored.
     */
    private void listNewsSearch(String name, final int currentPage) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleItem>> call = service.listNewsSearch(name, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != SearchActivity.this.currentPage) return;

                ArrayList<ArticleItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    // Page 0 replaces the results, and later pages are appended. Unlike the scrap
                    // list, the list is not scrolled back to the top.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page steps the counter back, so the next load-more asks
                        // for the same page again.
                        SearchActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // A failure shows the empty view only when no results are listed.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                // Only the newest page past page 0 is stepped back, so it is asked for again. A
                // failure of a replaced request changes nothing.
                if (currentPage > 0 && currentPage == SearchActivity.this.currentPage) SearchActivity.this.currentPage--;
                MyLog.d(TAG, "listNewsSearch 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

        // The position comes from RecyclerTouchListener, and it opens the row's URL with its title
        // in the app's web view.
        ArticleItem item = listAdapter.getItem(position);
        GoLib.getInstance().goWebViewActivity(context, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press saves the row as a scrap through CommonLib instead of opening it.
        ArticleItem item = listAdapter.getItem(position);
        CommonLib.getInstance().insertScrap(context, item);
    }
}
