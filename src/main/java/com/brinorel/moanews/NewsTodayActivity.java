/*
 * Shows a paged list of articles for a day, with pull-to-refresh and load-more, and opens or
 * scraps an article on tap or long press. onCreate takes the day from the launching intent, or the
 * current date when that extra is missing or blank. Then setView wires the views and calls load,
 * which sets the page to 0 and calls listNewsToday. The currentPage field is shared by the refresh
 * and load-more listeners and the Retrofit callbacks, which drop replies for a page that is no
 * longer the newest request. A progress bar is shown during setup and hidden when a current reply
 * or any failure arrives.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.ShareLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsTodayActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {

    private final String TAG = this.getClass().getSimpleName();

    Context context;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter listAdapter;
    
    View noData;

    /**
     * Page index of the newest request: set to 0 by load and refresh, raised by load-more, and
     * lowered when a later page is empty or fails, so the next load-more retries it.
     */
    int currentPage = 0;

    ProgressBar progressBar;

    String today;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_today);

        context = this;

        today = getIntent().getStringExtra(Constant.DATE_YMD);

        // StringUtils.isBlank treats null, empty and whitespace-only values alike, so a missing
        // extra also falls back to DateLib's current date.
        if(StringUtils.isBlank(today)) {
            today = DateLib.getInstance().getYearMonthDay();
        }

        setView();
    }

    private void setView() {

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        noData = findViewById(R.id.noData);

        findViewById(R.id.toolbarShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShareLib.getInstance().shareNewsToday(context);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Shown only here; refresh and load-more rely on the refresh layout's own indicator and
        // never show this bar again.
        progressBar.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if(listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        // 새로고침
        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                // The spinner is closed after a fixed delay, not when the reply arrives.
                refreshLayout.finishRefresh(1000);

                currentPage = 0; // 현재 페이지 초기화

                listNewsToday(currentPage);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);

                // 데이터 개수로 조회
                if(listAdapter.getItemCount() >= 20) {
                    // Load-more only runs once at least 20 items are shown. The pre-increment
                    // raises the field first, for example from 1 to 2, so the page asked for
                    // matches the field when the reply is checked.
                    listNewsToday(++currentPage);
                }
            }
        });

        load();
    }

    private void load() {

        // Resetting here makes any pending reply for a later page stale, since its page no longer
        // matches the field.
        currentPage = 0;

        listNewsToday(currentPage);
    }

    // 오늘의 기사
    private void listNewsToday(int currentPage) {

        // The currentPage parameter shadows the field: it is the page asked for, while
        // NewsTodayActivity.this.currentPage is the newest request when the reply comes.
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleItem>> call = service.listNewsToday(MainActivity.DEVICE_ID, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != NewsTodayActivity.this.currentPage) return;
                ArrayList<ArticleItem> itemList = response.body();
                // A successful reply with a null or empty body is handled the same as an
                // unsuccessful one.
                if (response.isSuccessful() && itemList != null && itemList.size() > 0) {

                    noData.setVisibility(View.GONE); // 데이터 없음

                    // Page 0 replaces the whole list so a refresh never duplicates items; later
                    // pages are appended.
                    if(currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(itemList);
                    } else {
                        listAdapter.addItemList(itemList);
                    }
                } else {

                    // An empty first page clears the list and shows the no-data view; an empty
                    // later page only rolls the field back, for example 3 to 2, keeping what is
                    // shown.
                    if(currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE); // 데이터 없음
                    } else {
                        NewsTodayActivity.this.currentPage--;
                    }
                }

                // Only replies that passed the staleness check get here, so a stale reply leaves
                // hiding the bar to the current request.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // Items already shown stay; the no-data view appears only when the adapter holds
                // nothing.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE); // 데이터 없음

                progressBar.setVisibility(View.GONE);

                // Only a later page that is still the newest request is rolled back, so a failure
                // arriving after a reset to 0 leaves the field alone.
                if (currentPage > 0 && currentPage == NewsTodayActivity.this.currentPage) NewsTodayActivity.this.currentPage--;

                MyLog.d(TAG, "listNewsSearch 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        ArticleItem articleItem = listAdapter.getItem(position);
        // A tap opens the article's title and url in the web view screen.
        GoLib.getInstance().goWebViewActivity(context, articleItem.title, articleItem.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {

        ArticleItem articleItem = listAdapter.getItem(position);

        // A long press hands the item to CommonLib's insertScrap instead of opening it.
        CommonLib.getInstance().insertScrap(context, articleItem);
    }
}
