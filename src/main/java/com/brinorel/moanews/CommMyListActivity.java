/*
 * Shows community articles that match the user's saved community keywords, one server page at a
 * time, in a list with pull-to-refresh and load-more. The field currentPage is shared by the
 * refresh and load-more listeners, the auto-play timer and each request's callback; a reply whose
 * page no longer equals it is dropped. The floating button toggles auto-play: countDownTimer()
 * builds a timer, startPlay starts it, and stopPlay or onPause cancels it through stopTimer.
 * Tapping an item opens it in a web view, and a long press scraps it.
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

public class CommMyListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener, View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    Context context;
    View noData;
    RecyclerView recyclerView;
    ArticleListAdapter listAdapter;
    FloatingActionButton fab;
    LinearLayoutManager layoutManager;

    /**
     * Last page asked for: load and refresh set it to 0, load-more raises it by one, and an empty
     * or failed later page lowers it again so the same page is asked for next time.
     */
    int currentPage = 0;

    /**
     * True while the auto-play timer runs; it also decides which icon the button shows.
     */
    boolean isPlay = false;

    private CountDownTimer countDownTimer;
    /**
     * Number of ticks the timer runs before onFinish.
     */
    private final static int MILLISINFUTURE_COUNT = 1000;
    /**
     * Minutes between auto loads; it is static, so each onCreate overwrites it with the stored
     * preference.
     */
    private static int COUNT_DOWN_INTERVAL_MIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_my_list);

        context = this;
        COUNT_DOWN_INTERVAL_MIN = new PrefLib(context).getAutoPlayMinutes();

        setView();
    }

    @Override
    protected void onPause() {
        // Auto-play is cancelled as soon as the screen leaves the foreground, so no timer keeps
        // reloading in the background.
        if (isPlay) {
            stopPlay();
        }

        super.onPause();
    }

    private void stopTimer() {
        // cancel is wrapped so that a call made before any timer was built does not throw.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {

        }
        countDownTimer = null;
    }

    /**
     * Builds the timer without starting it. With 5 minutes, the interval is 300000 ms and the
     * total is 300,000,000 ms. On Android, the first tick arrives right after start.
     */
    public void countDownTimer() {
        // Ticks every COUNT_DOWN_INTERVAL_MIN minutes, for MILLISINFUTURE_COUNT ticks in total
        countDownTimer = new CountDownTimer(COUNT_DOWN_INTERVAL_MIN * MILLISINFUTURE_COUNT * 60000L, COUNT_DOWN_INTERVAL_MIN * 60000) {
            public void onTick(long millisUntilFinished) {
                // load resets to page 0, so each tick replaces the list rather than appending to
                // it.
                load();
                MyToast.s(context, "자동 조회를 시작합니다.");
            }

            public void onFinish() {
                MyToast.s(context, "자동 조회를 종료합니다.");
                // Resets the play state and icon directly; the finished timer stays in the field
                // until the next startPlay replaces it.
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

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Builds the adapter only once, with an empty list that the first response fills.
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
                // Closes the header after one second, whether or not the request has finished.
                refresh.finishRefresh(1000);
                currentPage = 0;
                listMy(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refresh) {
                refresh.finishLoadMore(1000);
                // Asks for the next page only when the list already holds 20 or more items.
                if (listAdapter.getItemCount() >= 20) {
                    listMy(++currentPage);
                }
            }
        });

        load();
    }

    private void load() {
        currentPage = 0;
        listMy(currentPage);
    }

    /**
     * The currentPage parameter hides the field, so the callbacks compare the page this request
     * was for with the field's value at the time the reply arrives.
     */
    private void listMy(int currentPage) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        KeywordLib keywordLib = KeywordLib.getInstance();
        String myKeyword = keywordLib.getCommKeywordTotalStr();
        // Sends the device id, the combined keyword string from KeywordLib and the page number.
        Call<ArrayList<ArticleItem>> call = service.listCommMy(MainActivity.DEVICE_ID, myKeyword, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != CommMyListActivity.this.currentPage) return;
                ArrayList<ArticleItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    // Page 0 replaces the whole list; any later page is appended.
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
                        // For example, if page 3 comes back empty, the field drops to 2, and the
                        // next load-more asks for page 3 again.
                        CommMyListActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // Shows the empty view only when nothing is listed; a failed later page is asked for again.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                if (currentPage > 0 && currentPage == CommMyListActivity.this.currentPage) CommMyListActivity.this.currentPage--;
                MyLog.d(TAG, "listNewsNoti 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // Opens the article's url in a web view, titled with the article's title.
        GoLib.getInstance().goWebViewActivity(context, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        ArticleItem item = listAdapter.getItem(position);
        // A long press stores the article as a scrap instead of opening it.
        CommonLib.getInstance().insertScrap(context, item);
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

        countDownTimer();
        // countDownTimer() must run first because it is the call that assigns the field being
        // started here.
        countDownTimer.start();

        MyToast.s(context, COUNT_DOWN_INTERVAL_MIN + "분 마다 자동으로 조회합니다.");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                if (isPlay) {
                    stopPlay();
                } else {
                    startPlay();
                }

                break;
        }
    }
}
