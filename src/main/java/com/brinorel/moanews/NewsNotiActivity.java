/*
 * Shows a paged list of notification articles fetched for this device, with pull-to-refresh,
 * load-more and an optional timer that reloads the first page every few minutes. setView wires the
 * views and calls load, which sets the page field to 0 and calls listNewsNoti; the refresh,
 * load-more and timer paths all end in listNewsNoti too. The currentPage field is shared by these
 * callers and by the asynchronous Retrofit callbacks, which compare it with the page they asked
 * for and drop replies that a reset has made stale. The fab toggles the timer through startPlay
 * and stopPlay, and onPause stops it so the timer does not keep firing while the screen is in the
 * background.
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

public class NewsNotiActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener, View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    Context context;

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter listAdapter;

    View noData;

    /**
     * Page index of the newest request: set to 0 by load and refresh, raised by load-more, and
     * lowered again when a later page comes back empty or fails, so the next load-more asks for
     * that same page again.
     */
    int currentPage = 0;

    private CountDownTimer countDownTimer;
    /**
     * Scales the timer's total length to the interval times 1000, so one run gives at most about
     * 1000 ticks before onFinish.
     */
    private static final int MILLISINFUTURE_COUNT = 1 * 1000;
    /**
     * Minutes between automatic reloads; static, and overwritten from PrefLib in each onCreate
     * before any timer is built.
     */
    private static int COUNT_DOWN_INTERVAL_MIN = 1;

    FloatingActionButton fab;

    /**
     * Decides whether a fab tap starts or stops the timer, and whether onPause has anything to
     * stop.
     */
    boolean isPlay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_noti);

        context = this;

        COUNT_DOWN_INTERVAL_MIN = new PrefLib(this).getAutoPlayMinutes();

        setView();
    }

    @Override
    protected void onPause() {
        // The timer is cancelled when the screen leaves the foreground, and nothing in this class
        // restarts it on return, so the user taps the fab again.
        if(isPlay) {
            stopPlay();
        }
        super.onPause();
    }

    private void stopTimer(){
        // The catch lets this run even when the field is null or the timer was already cancelled;
        // the field is cleared either way.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {}

        countDownTimer = null;
    }

    public void countDownTimer() {

        // Example with 5 minutes from preferences: total is 1000 × 60000 × 5 = 300,000,000 ms and
        // interval is 60000 × 5 = 300,000 ms, so a tick comes every 5 minutes. The 60000L literal
        // makes the product a long; in int arithmetic it would pass Integer.MAX_VALUE once the
        // interval reaches 36 minutes.
        countDownTimer = new CountDownTimer(MILLISINFUTURE_COUNT * 60000L * COUNT_DOWN_INTERVAL_MIN, 60000 * COUNT_DOWN_INTERVAL_MIN) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Each tick goes through load, which resets paging to page 0; Android's
                // CountDownTimer delivers its first tick right after start, so a reload happens as
                // soon as play begins.
                load();

                MyToast.s(context, "자동 조회를 시작합니다.");
            }

            @Override
            public void onFinish() {

                MyToast.s(context, "자동 조회를 종료합니다.");
                // When the whole run ends, the state and icon go back to stopped so that the next
                // fab tap builds and starts a new timer.
                isPlay = false;
                fab.setImageResource(R.drawable.ic_play);
            }
        };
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

                ShareLib.getInstance().shareNewsNoti(context);
            }
        });

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Starts with an empty list that the first listNewsNoti reply fills.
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

                listNewsNoti(currentPage);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);

                // 데이터 개수로 조회
                if(listAdapter.getItemCount() >= 20) {
                    // Load-more only runs once at least 20 items are shown. The pre-increment
                    // raises the field before the request, for example from 0 to 1, so the page
                    // asked for and the field agree when the reply is checked.
                    listNewsNoti(++currentPage);
                }
            }
        });

        load();
    }

    private void load() {

        // Resetting here also makes any pending reply for a later page stale, because its page no
        // longer matches the field.
        currentPage = 0;

        listNewsNoti(currentPage);
    }

    /**
     * The parameter shadows the field: the parameter is the page this call asked for, while
     * NewsNotiActivity.this.currentPage is the newest request at the time the reply arrives.
     */
    private void listNewsNoti(int currentPage) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleItem>> call = service.listNewsNoti(MainActivity.DEVICE_ID, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != NewsNotiActivity.this.currentPage) return;
                ArrayList<ArticleItem> itemList = response.body();
                // A successful reply with a null or empty body takes the same else branch as an
                // unsuccessful one.
                if (response.isSuccessful() && itemList != null && itemList.size() > 0) {

                    noData.setVisibility(View.GONE); // 데이터 없음

                    // Page 0 replaces the whole list, so a refresh or timer reload never
                    // duplicates items; later pages are appended.
                    if(currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(itemList);
                    } else {
                        listAdapter.addItemList(itemList);
                    }
                } else {

                    // An empty first page empties the list and shows the no-data view; an empty
                    // later page only rolls the field back, for example from 3 to 2, and keeps the
                    // items already shown.
                    if(currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE); // 데이터 없음
                    } else {
                        NewsNotiActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // Items already shown stay; the no-data view appears only when the adapter holds
                // nothing.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE); // 데이터 없음

                // Only a later page that is still the newest request is rolled back, so a failure
                // arriving after a reset to 0 leaves the field alone.
                if (currentPage > 0 && currentPage == NewsNotiActivity.this.currentPage) NewsNotiActivity.this.currentPage--;

                MyLog.d(TAG, "listNewsNoti 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

        ArticleItem articleItem = listAdapter.getItem(position);

        // A tap opens the article's title and url in the web view screen; a long press instead
        // hands the item to CommonLib's insertScrap.
        GoLib.getInstance().goWebViewActivity(context, articleItem.title, articleItem.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {

        ArticleItem articleItem = listAdapter.getItem(position);

        CommonLib.getInstance().insertScrap(context, articleItem);
    }

    private void stopPlay() {
        isPlay = false;
        fab.setImageResource(R.drawable.ic_play);

        stopTimer();

        MyToast.s(context, "자동 조회를 취소합니다.");
    }

    private void startPlay() {
        isPlay = true;
        fab.setImageResource(R.drawable.ic_stop);

        // This must run before start(): it builds a fresh timer into the field that start() is
        // then called on, and after stopTimer that field is null.
        countDownTimer();

        countDownTimer.start();

        // Reports the minutes value read from preferences in onCreate.
        MyToast.s(context, COUNT_DOWN_INTERVAL_MIN+"분 마다 자동으로 조회합니다.");
    }

    @Override
    public void onClick(View view) {
         if (view.getId() == R.id.fab) {
            if(isPlay) {
                stopPlay();
            } else {
                startPlay();
            }
        }
    }
}
