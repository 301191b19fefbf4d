/*
 * Shows a paged, searchable list of articles for one writer, fetched from the remote service, with
 * the writer passed in the launching intent. setView wires up the search box, the clear button,
 * the list and pull-to-refresh, then calls load. load resets the paging state and calls list,
 * which requests one page; its callback either replaces the list (page 0) or appends to it.
 * currentPage and lastSeq are shared between each request and its callback: page 0 records lastSeq
 * from its first item, later pages send it back, and a callback whose page no longer matches
 * currentPage is dropped. Tapping an item opens the article, and a long press scraps it.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class ShopEachListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = this.getClass().getSimpleName();
    Context context;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter listAdapter;
    View noData;
    ProgressBar progressBar;
    EditText searchNameEdit;

    /**
     * Page index of the latest request. load resets it to 0, load-more increments it, and it is
     * stepped back when a later page comes back empty or fails.
     */
    int currentPage = 0;
    /**
     * Seq of the first item from the last page-0 response, sent with every later page request. It
     * is 0 for a fresh load.
     */
    int lastSeq = 0;
    /**
     * This default is overwritten in onCreate by the NEWS_WRITER extra. If that extra is absent,
     * getStringExtra returns null and writer becomes null.
     */
    String writer = "매일경제";
    /**
     * Trimmed query text. It is empty until the user searches, and is set back to empty by the
     * clear button.
     */
    String search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_each_list);
        context = this;

        Intent intent = getIntent();
        // writer must be set before setView, because setView shows it in the toolbar and its load
        // call sends it with the first request.
        writer = intent.getStringExtra("NEWS_WRITER");
        setView();
    }

    private void setView() {
        progressBar = findViewById(R.id.progressBar);
        //back button setting
        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView textView = findViewById(R.id.toolbarTitle);
        textView.setText(writer);

        noData = findViewById(R.id.noData);
        searchNameEdit = findViewById(R.id.searchName);
        // Clearing empties both the field and the query, then reloads from page 0 without any
        // filter text.
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search = "";
                searchNameEdit.setText(search);
                search();
            }
        });
        // Returning true consumes every editor action, but only the search action starts a query.
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 검색하는 코드
                    search();
                }
                return true;
            }
        });
        // The watcher does nothing, so typing alone never triggers a search; only the search
        // action or the clear button does.
        searchNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter starts empty and is filled only by the callback in list.
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);
        // Taps and long presses on rows are routed to this activity's onItemClick and
        // onItemLongClick.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        // The request is asynchronous, so its callback runs after the refresh layout below has
        // been configured.
        load();

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh animation ends after a fixed 1000 ms whether or not the request has
                // finished. load then restarts paging at page 0.
                refreshlayout.finishRefresh(1000);
                load();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The paging check uses the total item count. With 12 items after page 0 no
                // further page is requested; with 20, currentPage becomes 1 before page 1 is asked
                // for.
                refreshlayout.finishLoadMore(1000);
                // 더이상 로드할 것이 없을때 page올리지 않은다.
                if (listAdapter.getItemCount() >= 20) {
                    list(search, ++currentPage);
                }
            }
        });
    }

    /**
     * 검색
     */
    private void search() {
        // The query is trimmed, focus and keyboard are dropped, and load restarts paging so the
        // results replace the current list.
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();
        EtcLib.getInstance().hideKeyboard(this);
        load();
    }

    /**
     * 초기로드함
     */
    private void load() {
        // Both values are reset so the page-0 request sends lastSeq 0 and its response replaces
        // the list rather than appending.
        currentPage = 0;
        lastSeq = 0;
        list(search, currentPage);
    }

    /**
     * 서버에서 데이터 가져오기(global)
     *
     * @param search
     * @param currentPage
     */
    private void list(String search, final int currentPage) {
        // The parameter currentPage is final so the callback can compare the page it asked for
        // with the field, which a refresh or search may have reset meanwhile.
        progressBar.setVisibility(View.VISIBLE);
        MyLog.d("======================= search " + search);
        MyLog.d("======================= currentPage " + currentPage);
        MyLog.d("======================= writer " + writer);

        // The writer is wrapped in single quotes before it is sent. The two empty strings and
        // lastSeq are passed by position to listShopLatest.
        ServiceGenerator.createService(RemoteService.class).listShopLatest(MainActivity.DEVICE_ID, search, "", "", "'" + writer + "'", lastSeq, currentPage)
                .enqueue(new Callback<ArrayList<ArticleItem>>() {
                    @Override
                    public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                        // A page asked for before the list started over is no longer wanted.
                        if (currentPage != ShopEachListActivity.this.currentPage) return;
                        // A response counts as data only when it succeeded and its body is
                        // non-null and non-empty; anything else falls to the else branch.
                        ArrayList<ArticleItem> list = response.body();
                        if (response.isSuccessful() && list != null && list.size() > 0) {
                            noData.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            // Page 0 replaces the contents, scrolls back to the top and records
                            // lastSeq from the first item for the pages that follow.
                            if (currentPage == 0) {
                                listAdapter.clear();
                                listAdapter.setItemList(list);
                                layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                                lastSeq = list.get(0).seq;
                            } else {
                                // Later pages are appended after the existing rows.
                                listAdapter.addItemList(list);
                            }
                        } else {
                            progressBar.setVisibility(View.GONE);
                            // An empty page 0 clears the list and shows the no-data view. An empty
                            // later page steps the field back, so if page 3 comes back empty the
                            // field returns to 2 and the next load-more asks for page 3 again.
                            if (currentPage == 0) {
                                listAdapter.clear();
                                noData.setVisibility(View.VISIBLE);
                            } else {
                                ShopEachListActivity.this.currentPage--;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                        // Log error here since request failed
                        if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                        // The no-data view is shown only when nothing is listed, so a failed later
                        // page keeps the rows already loaded.
                        progressBar.setVisibility(View.GONE);
                        // A failed later page is rolled back only if it is still the current one.
                        // Example: page 2 fails and the field goes back to 1; but if load has
                        // already reset the field to 0, the stale failure leaves it alone.
                        if (currentPage > 0 && currentPage == ShopEachListActivity.this.currentPage) ShopEachListActivity.this.currentPage--;
                        MyLog.d(TAG, "listShopLatest 인터넷 연결을 확인해주세요!");
                        MyLog.d(TAG, t.toString());
                    }
                });
    }

    /**
     * 글 내용보기
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemClick(View view, int position) {
        // The position comes from RecyclerTouchListener and indexes the adapter's current items.
        ArticleItem item = listAdapter.getItem(position);
        GoLib.getInstance().goArticleViewActivity(context, item.type, item.seq, item.title, item.url);
    }

    /**
     * 글을 스크랩함
     *
     * @param view
     * @param position
     */
    @Override
    public void onItemLongClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // The tapped item is passed whole to insertScrap, together with the context.
        CommonLib.getInstance().insertScrap(context, item);
    }
}
