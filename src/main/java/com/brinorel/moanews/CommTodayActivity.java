/*
 * Lists community articles for a day, fetched one server page at a time, with pull-to-refresh and
 * load-more. The currentPage field is shared with each request's callback, which drops replies for
 * a page that is no longer current. A progress bar is shown from setup until a reply or a failure
 * arrives. Tapping an item opens it in a web view, and a long press scraps it.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.Intent;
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

public class CommTodayActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {

    private final String TAG = getClass().getSimpleName();
    Context context;
    /**
     * Date string taken from the launching intent under DATE_YMD.
     */
    String today;
    View noData;
    RecyclerView recyclerView;
    ArticleListAdapter listAdapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;

    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_today);

        context = this;
        Intent intent = getIntent();
        today = intent.getStringExtra(Constant.DATE_YMD);
        // A missing or blank extra falls back to today's date from DateLib.
        if (StringUtils.isBlank(today)) {
            today = DateLib.getInstance().getYearMonthDay();
        }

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

        findViewById(R.id.toolbarShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLib.getInstance().shareNewsToday(context);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Shown until the first callback; every path in both callbacks hides it again, except a
        // stale reply that returns early.
        progressBar.setVisibility(View.VISIBLE);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<>());
        }
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));
        RefreshLayout refreshLayout= findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refresh) {
                // Closes the header after one second, whatever the state of the request; the list
                // itself then starts over at page 0.
                refresh.finishRefresh(1000);
                currentPage = 0;
                list(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                refresh.finishLoadMore(1000);
                // A page beyond 0 is asked for only once at least 20 items are listed.
                if (listAdapter.getItemCount() >= 20) {
                    list(++currentPage);
                }
            }
        });

        load();
    }

    private void load() {
        currentPage = 0;
        list(currentPage);
    }

    /**
     * Sends only the device id and the page; each reply checks that page still equals currentPage
     * before changing the list.
     */
    private void list(int page) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleItem>> call = service.listCommToday(MainActivity.DEVICE_ID, page);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (page != currentPage) return;
                ArrayList<ArticleItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    // Page 0 replaces the list; a later page is appended to it.
                    if (page == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    if (page == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page lowers currentPage, so the next load-more repeats
                        // that page number.
                        currentPage--;
                    }
                }

                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // A failed later page is undone only if it is still the current one, so a failure
                // arriving after a refresh leaves page 0 alone.
                if (page > 0 && page == currentPage) currentPage--;
                MyLog.d(TAG, "listNewsSearch 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // Opens the tapped article's url in a web view.
        GoLib.getInstance().goWebViewActivity(context, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // A long press saves the article as a scrap.
        CommonLib.getInstance().insertScrap(context, item);
    }
}
