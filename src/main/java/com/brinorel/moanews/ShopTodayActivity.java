/*
 * Shows one day's shop articles in a paged vertical list, fetched from the remote service a page
 * at a time along with the device ID. onCreate reads the date extra and calls setView, which wires
 * the toolbar, the list and the pull gestures, then loads page 0. Pull-down restarts at page 0 and
 * pull-up asks for the next page. currentPage is shared by the gesture listeners and the async
 * callbacks in list. Those callbacks drop replies for a page that is no longer current and step
 * back when a later page brings nothing. Tapping a row opens it in a web view, and a long press
 * saves it as a scrap.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class ShopTodayActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();

    Context context;

    ArticleListAdapter listAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    View noData;
    ProgressBar progressBar;

    // 오늘자 뉴스 검색일 가져오기
    String today;
    // 페이징
    int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_today);

        context = this;

        Intent intent = getIntent();
        today = intent.getStringExtra(Constant.DATE_YMD);
        // A missing or blank DATE_YMD extra falls back to the current year-month-day from DateLib.
        if (StringUtils.isBlank(today)) {
            today = DateLib.getInstance().getYearMonthDay();
        }

        setView();
    }

    private void setView() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        noData = findViewById(R.id.noData);

        View share = findViewById(R.id.toolbarShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 공유하기
                ShareLib.getInstance().shareNewsToday(context);
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The spinner is visible from the start and is hidden in list's callbacks, once a current
        // page answers or a request fails.
        progressBar.setVisibility(View.VISIBLE);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts with an empty list; rows only arrive through list's callbacks.
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }

        recyclerView.setAdapter(listAdapter);
        // Taps and long presses on rows are routed to onItemClick and onItemLongClick of this
        // activity.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        // 스마트 로딩
        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        //리스너 - 내리기
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The header closes after a fixed 1000 ms delay, not when the response arrives.
                // Resetting currentPage to 0 before the request makes any older page still in
                // flight stale.
                refreshLayout.finishRefresh(1000);
                currentPage = 0;
                list(currentPage);
            }
        });
        //리스너 - 올리기
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                // Paging only starts once at least 20 rows are shown. With, say, 12 rows after
                // page 0, pulling up just closes the footer and currentPage stays 0.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    list(currentPage);
                }
            }
        });

        load();
    }

    /**
     * 리스트 불러오기
     */
    private void load() {
        // Resetting to 0 makes the first reply replace the rows rather than append to them.
        currentPage = 0;
        list(currentPage);
    }

    /**
     * Fetches the page. On page 0 a non-empty result replaces the list, and an empty one clears it
     * and shows noData. Later pages are appended, and an empty later page leaves the list and
     * noData as they are.
     */
    private void list(final int page) {
        // A new service proxy is built for each request. The page number is the only paging state
        // sent, together with the device ID.
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleItem>> call = service.listShopToday(MainActivity.DEVICE_ID, page);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (page != currentPage) return;
                // Example: pages 0 and 1 are loaded (currentPage 1) and the user pulls down, so
                // currentPage becomes 0. A late reply for page 1 then returns above without
                // touching the rows.
                ArrayList<ArticleItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    // Page 0 clears before setting, so a refresh replaces the rows instead of
                    // stacking them on the old ones.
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
                        // Stepping back keeps currentPage at the last page that had rows. With
                        // pages 0 to 2 loaded, an empty page 3 returns it to 2, so the next
                        // pull-up asks for page 3 again.
                        currentPage--;
                    }
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // A failed request keeps the rows already loaded and shows noData only without rows.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // Only the page that is still current is stepped back, so a failed stale request
                // cannot undo a reset to 0, and page 0 is never decremented.
                if (page > 0 && page == currentPage) currentPage--;
                MyLog.d(TAG, "listNewsSearch 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from RecyclerTouchListener and indexes the adapter's current rows. The
        // item's title and url are handed to the web view screen.
        ArticleItem item = listAdapter.getItem(position);
        GoLib.getInstance().goWebViewActivity(context, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // A long press hands the whole item to CommonLib to be stored as a scrap; the list itself
        // is not changed.
        CommonLib.getInstance().insertScrap(context, item);
    }
}
