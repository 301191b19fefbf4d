/*
 * Lists shop articles that match the user's registered shop keywords, fetched page by page with
 * Retrofit and shown with the same article adapter as the feed. load() and pull-to-refresh restart
 * at page 0 and load-more asks for the next page; the callback replaces or appends items and drops
 * replies for pages that are no longer current. Tapping an item opens it in a web view, and a long
 * press saves it as a scrap. A floating button toggles a CountDownTimer that reloads once per
 * configured number of minutes.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.KeywordLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.lib.ShareLib;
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

public class ShopMyListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener, View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    Context context;

    /**
     * Multiplier for the timer's whole run, which lasts this many intervals.
     */
    private static final int MILLISINFUTURE_COUNT = 1000;
    /**
     * Static, so each instance's onCreate overwrites the one value that all instances share.
     */
    private static int COUNT_DOWN_INTERVAL_MIN = 1;

    ArticleListAdapter listAdapter;
    View noData;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;

    /**
     * Index of the last page asked for; the callbacks compare it with their own page to drop stale
     * replies and lower it after an empty or failed later page.
     */
    int currentPage = 0;

    private CountDownTimer countDownTimer;
    FloatingActionButton fab;
    boolean isPlay = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_my_list);
        context = this;

        // Read only here, so a setting changed while this screen is open takes effect only when
        // the screen is created again.
        COUNT_DOWN_INTERVAL_MIN = new PrefLib(context).getAutoPlayMinutes();

        setView();

    }

    @Override
    protected void onPause() {
        // Auto-refresh ends when the screen leaves the foreground, and the user must restart it.
        if (isPlay) {
            stopPlay();
        }
        super.onPause();
    }

    private void stopTimer() {
        try {
            // The catch covers the case where no timer was ever built and the field is null.
            countDownTimer.cancel();
        } catch (Exception e) {
        }
        countDownTimer = null;

    }

    /**
     * Builds the timer without starting it. With a 1-minute interval the total is 1000*1*60000 =
     * 60,000,000 ms and the tick comes every 60,000 ms, so there are 1000 reloads before onFinish.
     */
    public void countDownTimer() {

        //카운트다운 밀리세컨드(1000분의 1초) 미래시간, 카운트다운 간격 밀리세컨드
        countDownTimer = new CountDownTimer(MILLISINFUTURE_COUNT * COUNT_DOWN_INTERVAL_MIN * 60000L, COUNT_DOWN_INTERVAL_MIN * 60000) {
            // The first tick comes right after start, so the first reload is immediate.
            @Override
            public void onTick(long millisUntilFinished) {

                load();
                MyToast.s(context, "자동 조회를 시작합니다.");
            }

            // Reached only after the full run; it resets the flag and the icon for a fresh start.
            @Override
            public void onFinish() {
                // 완료
                MyToast.s(context, "자동 조회를 종료합니다.");

                isPlay = false;
                fab.setImageResource(R.drawable.ic_play);
            }
        };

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
                ShareLib.getInstance().shareNewsNoti(context);
            }
        });


        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created once per activity instance and then attached to the list.
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);
        // Taps and long presses reach onItemClick and onItemLongClick through this listener.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The header closes after 1000 ms whatever the request does; this path matches
                // load().
                refreshlayout.finishRefresh(1000);
                currentPage = 0;
                listShopMy(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                refreshlayout.finishLoadMore(1000);
                // No further page is requested while fewer than 20 items are listed; the callback
                // undoes the increment if the page comes back empty or fails.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    listShopMy(currentPage);
                }

            }
        });

        load();
    }


    private void load() {
        currentPage = 0;

        listShopMy(currentPage);
    }

    /**
     * The parameter shadows the field. The keyword string is built on each call, so registration
     * changes apply from the next request.
     */
    private void listShopMy(int currentPage) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);

        Call<ArrayList<ArticleItem>> call = service.listShopMy(MainActivity.DEVICE_ID, KeywordLib.getInstance().getShopKeywordTotalStr(), currentPage);

        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            // Example: page 1 is asked for, then a refresh sets the field to 0; the reply for page
            // 1 has 1 != 0 and is ignored rather than appended.
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != ShopMyListActivity.this.currentPage) return;
                ArrayList<ArticleItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);

                    // Page 0 replaces the list; unlike the feed, later pages carry no anchor seq.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    // An empty or unsuccessful page 0 clears the list and shows noData, while a
                    // later page is undone, so that an empty page 2 puts the field back to 1.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        ShopMyListActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // A failure shows noData only when nothing is listed.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);

                // Only a later page that is still current is rolled back, so a stale failure
                // leaves a restarted list alone.
                if (currentPage > 0 && currentPage == ShopMyListActivity.this.currentPage) ShopMyListActivity.this.currentPage--;

                MyLog.d(TAG, "listNewsNoti 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });

    }


    @Override
    public void onItemClick(View view, int position) {
        // The position comes from RecyclerTouchListener and indexes the adapter's current items.
        ArticleItem item = listAdapter.getItem(position);

        GoLib.getInstance().goWebViewActivity(context, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);

        CommonLib.getInstance().insertScrap(context, item);
    }


    private void stopPlay() {
        isPlay = false;
        fab.setImageResource(R.drawable.ic_play);
        stopTimer();
        MyToast.s(context, "자동 조회를 취소합니다.");
    }

    /**
     * countDownTimer() must run first, because start() needs the newly built object.
     */
    private void startPlay() {
        isPlay = true;
        fab.setImageResource(R.drawable.ic_stop);
        countDownTimer();
        countDownTimer.start();
        MyToast.s(context, COUNT_DOWN_INTERVAL_MIN + "분 마다 자동으로 조회합니다.");
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            if (isPlay) {
                stopPlay();
            } else {
                startPlay();
            }
        }
    }
}
