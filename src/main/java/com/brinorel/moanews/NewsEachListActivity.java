/*
 * Shows a paged list of articles by one writer, named by the NEWS_WRITER extra and shown as the
 * title, loaded through RemoteService.listNewsLatest. Search, clear and pull-to-refresh restart
 * from page 0. Load-more asks for the next page. currentPage and lastSeq carry the paging state
 * between requests: a page-0 response records lastSeq, and later requests send it back. Response
 * handlers ignore pages that are no longer current, and they roll currentPage back when a later
 * page is empty or fails. Tapping an item opens the article; a long press scraps it.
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

public class NewsEachListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();
    Context context;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter listAdapter;
    ProgressBar progressBar;
    EditText searchNameEdit;
    View noData;
    /**
     * currentPage is the number of the page most recently asked for; lastSeq is the seq of the
     * first item of the last page-0 result, 0 until one arrives, and it is sent with every
     * request.
     */
    int currentPage = 0, lastSeq = 0;
    String search = "";
    /**
     * Replaced in onCreate by the NEWS_WRITER extra, which is null if the extra is absent.
     */
    String writer = "매일경제";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_each_list);

        context = this;

        writer = getIntent().getStringExtra("NEWS_WRITER");

        setView();
    }

    private void setView() {
        progressBar = findViewById(R.id.progressBar);

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 타이틀
        TextView toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(writer);

        noData = findViewById(R.id.noData);

        searchNameEdit = findViewById(R.id.searchName);
        View clearView = findViewById(R.id.clear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search = "";
                searchNameEdit.setText("");
                search();
            }
        });
        // Consumes every editor action by returning true, but only the search action runs a
        // search.
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                return true;
            }
        });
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

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Built once with an empty list; responses fill it through clear, setItemList and
        // addItemList.
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));
        load();

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(1000);

                // Pull-to-refresh starts a new snapshot, as load() does, so newer articles appear.
                currentPage = 0;
                lastSeq = 0;

                listNewsLatest(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);

                // Asks for more only when at least 20 items are listed; with 15 items after page
                // 0, no request is made.
                if (listAdapter.getItemCount() >= 20) {
                    // Pre-increment so currentPage already names the page in flight; the handlers
                    // decrement it if that page turns out empty or fails.
                    listNewsLatest(++currentPage);
                }
            }
        });
    }

    private void search() {
        // The trimmed text becomes the search parameter sent with every later request, load-more
        // pages included, until it is changed or cleared.
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();
        EtcLib.getInstance().hideKeyboard(this);

        load();
    }

    private void load() {
        // Resets both paging values so the next request is a fresh page 0 that sets a new lastSeq.
        currentPage = 0;
        lastSeq = 0;

        listNewsLatest(currentPage);
    }

    private void listNewsLatest(final int page) {
        progressBar.setVisibility(View.VISIBLE);

        MyLog.d("======================= search " + search);
        MyLog.d("======================= currentPage " + page);
        MyLog.d("======================= writer " + writer);
        // The writer is sent wrapped in single quotes, so writer X goes as 'X'; two parameters are
        // sent empty, then lastSeq and the page.
        ServiceGenerator.createService(RemoteService.class).listNewsLatest(MainActivity.DEVICE_ID, search, "", "", "'" + writer + "'", lastSeq, page).enqueue(new Callback<ArrayList<ArticleItem>>() {

            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (page != currentPage) return;
                ArrayList<ArticleItem> list = response.body();
                // The body is null on an unsuccessful response and on a successful empty one.
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);

                    progressBar.setVisibility(View.GONE);

                    if (page == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);

                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                        // Taken from the first item of page 0; later pages are asked for with this
                        // value.
                        lastSeq = list.get(0).seq;
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // An empty or failed later page keeps the list, and that page is asked for again.
                    if (page == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // A network failure shows the "no data" view only when nothing is listed.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.GONE);

                // Rolls back only a later page that is still current; if a refresh reset
                // currentPage to 0 while page 2 was loading, page 2's failure leaves it at 0.
                if (page > 0 && page == currentPage) currentPage--;

                MyLog.d(TAG, "listNewsLatest 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // Opens the article view with the item's type, seq, title and url.
        GoLib.getInstance().goArticleViewActivity(context, item.type, item.seq, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // Hands the whole item to CommonLib to save as a scrap.
        CommonLib.getInstance().insertScrap(context, item);
    }

}
