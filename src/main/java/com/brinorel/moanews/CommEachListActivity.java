/*
 * Lists community articles from a single writer, with keyword search, pull-to-refresh and
 * load-more once at least 20 articles are shown. The writer comes from the NEWS_WRITER intent
 * extra and is shown as the toolbar title. Every load goes through listCommLatest, which sends the
 * device id, keyword and the writer wrapped in single quotes. It shows a progress bar until the
 * reply arrives. currentPage tracks the wanted page: replies for other pages are dropped, page 0
 * replaces the list and later pages are appended. A tap opens the article viewer, and a long press
 * saves the article as a scrap.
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

// 커뮤니티 개별 목록
public class CommEachListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = this.getClass().getSimpleName();
    Context context;

    LinearLayoutManager layoutManager;
    ArticleListAdapter listAdapter;
    RecyclerView recyclerView;

    View noData;
    ProgressBar progressBar;
    EditText searchNameEdit;

    /**
     * Trimmed text of the last search, passed as the keyword by every caller of listCommLatest, so
     * refresh and load-more keep the filter.
     */
    String search = "";
    /**
     * Index of the page most recently asked for, 0 being the first; lowered by one when a later
     * page comes back empty or fails.
     */
    int currentPage = 0;
    String writer = "매일경제";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_each_list);
        context = this;

        // Replaces the default; with no extra this is null, and the request then sends the text
        // null between the quotes.
        writer = getIntent().getStringExtra("NEWS_WRITER");

        setView();
    }

    private void setView() {
        progressBar = findViewById(R.id.progressBar);

        ImageView back = findViewById(R.id.back);
        // The back arrow just closes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(writer);

        noData = findViewById(R.id.noData);
        searchNameEdit = findViewById(R.id.searchName);

        // Empties the field and reloads; search() rereads the now empty field and asks for page 0.
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search = "";
                searchNameEdit.setText("");
                search();
            }
        });

        // Only the keyboard's search action starts a search, but returning true consumes every
        // editor action.
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //검색
                    search();
                }
                return true;
            }
        });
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

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setView runs once from onCreate, so the adapter starts with an empty list that
        // listCommLatest fills.
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);
        // 클릭 이벤트 제어
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        load();

        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The spinner closes after a fixed one-second delay, not when the reply arrives;
                // the counter is reset so the reply replaces the list.
                refreshlayout.finishRefresh(1000);
                currentPage = 0;
                listCommLatest(search, currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);

                // With fewer than 20 articles shown, e.g. 7 for a narrow search, no request is
                // sent and currentPage stays as it is; otherwise the counter is raised before the
                // call.
                if (listAdapter.getItemCount() >= 20) {
                    listCommLatest(search, ++currentPage);
                }
            }
        });
    }

    /**
     * Reads and trims the typed text, drops focus, hides the keyboard and starts over from page 0.
     */
    private void search() {
        // 검색 초기화
        search = searchNameEdit.getText().toString().trim();
        // 텍스트 필드 포커스 해제
        searchNameEdit.clearFocus();
        // 키보드 감추기
        EtcLib.getInstance().hideKeyboard(this);

        load();
    }

    /**
     * Resetting currentPage before the request makes any reply still in flight for a later page
     * fail the stale check in listCommLatest.
     */
    private void load() {
        currentPage = 0;
        listCommLatest(search, 0);
    }

    /**
     * The currentPage parameter shadows the field: it is the page this request is for, while
     * CommEachListActivity.this.currentPage is the page now wanted.
     */
    private void listCommLatest(String keyword, final int currentPage) {
        progressBar.setVisibility(View.VISIBLE);
        MyLog.d("======================= search " + keyword);
        MyLog.d("======================= currentPage " + currentPage);
        MyLog.d("======================= writer " + writer);
        // The two empty strings and the 0 are sent as fixed values; only the keyword, writer and
        // page vary between calls.
        Call<ArrayList<ArticleItem>> call = ServiceGenerator.createService(RemoteService.class)
                .listCommLatest(MainActivity.DEVICE_ID, keyword, "", "", "'" + writer + "'", 0, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != CommEachListActivity.this.currentPage) return;
                ArrayList<ArticleItem> result = response.body();
                // A failed status, a null body and an empty list are all handled alike as no data.
                if (response.isSuccessful() && result != null && result.size() > 0) {
                    noData.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(result);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                    } else {
                        listAdapter.addItemList(result);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // An empty first page clears the list and shows the empty view; an empty later
                    // page only lowers the counter, e.g. an empty page 2 sets it back to 1, so the
                    // next load-more asks for page 2 again.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        CommEachListActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // On a network failure the current list stays; the empty view appears only if
                // nothing is shown, and the progress bar is hidden in any case.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The counter is lowered only when this request is still the wanted page and is
                // above 0.
                if (currentPage > 0 && currentPage == CommEachListActivity.this.currentPage) CommEachListActivity.this.currentPage--;
                MyLog.d(TAG, "listCommLatest 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // Opens the viewer with the tapped article's type, seq, title and url; position indexes
        // the adapter's current list.
        GoLib.getInstance().goArticleViewActivity(context, item.type, item.seq, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        // A long press reads the same adapter item and hands it with the context to insertScrap.
        ArticleItem item = listAdapter.getItem(position);

        // 스크랩 저장
        CommonLib.getInstance().insertScrap(context, item);
    }
}
