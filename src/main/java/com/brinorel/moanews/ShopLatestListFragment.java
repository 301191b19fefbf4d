/*
 * Shows the shop feed as a paged article list fetched with Retrofit, filtered by the typed search
 * text, the member's excluded keywords and the writer saved in preferences. load() restarts at
 * page 0, and list() fetches one page whose callback either replaces the list (page 0) or appends
 * to it, while pull-to-load-more asks for the next page. A search-ranking list under the search
 * box is refilled on each resume and, through searchHandler, starts a search when a ranked term is
 * picked. A floating button toggles a CountDownTimer that calls load() once per configured number
 * of minutes until it is stopped, paused or runs out.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.adapter.NewsLatestSearchRankingAdapter;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.item.ArticleSearchRankingItem;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Response;

public class ShopLatestListFragment extends Fragment implements View.OnClickListener {

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    TextToSpeech tts;

    /**
     * Multiplier for the timer's whole run, which lasts this many intervals; with a 1-minute
     * interval that is 1000 minutes.
     */
    private static final int MILLISINFUTURE_COUNT = 1000;
    /**
     * Static and overwritten from preferences in startPlay, so the value read last is what
     * every instance uses.
     */
    private static int COUNT_DOWN_INTERVAL_MIN = 1;

    /**
     * Static, so the last search text outlives this fragment's view and instance; setView puts it
     * back in the box, and every list request sends it.
     */
    static String search = "";

    ArticleListAdapter listAdapter;

    EditText searchNameEdit;
    View view;
    ProgressBar progressBar;
    View noData;
    RecyclerView recyclerView;
    RecyclerView searchRecyclerView;
    LinearLayoutManager layoutManager;
    LinearLayoutManager searchLayoutManager;

    /**
     * Index of the last page asked for: load-more raises it, a failed or empty later page lowers
     * it again, and the response callbacks compare against it to drop stale pages.
     */
    int currentPage = 0;
    /**
     * Seq of the first item on the latest page 0, sent with every later page request; it stays 0
     * until page 0 arrives and load() resets it.
     */
    int lastSeq = 0;

    private CountDownTimer countDownTimer;
    FloatingActionButton fab;
    /**
     * Read by onClick to choose between start and stop, and by onPause to stop a running timer.
     */
    boolean isPlay = false;

    NewsLatestSearchRankingAdapter searchListAdapter;
    /**
     * Passed to the ranking adapter so that a picked term reaches searchHandler; the handler is
     * bound to the thread that builds the fragment, so its messages run there.
     */
    searchHandler handler = new searchHandler();

    public static ShopLatestListFragment newInstance() {
        return new ShopLatestListFragment();
    }

    public ShopLatestListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for the adapters, preferences, toasts and navigation used in later calls.
        context = getActivity();
        return inflater.inflate(R.layout.fragment_shop_latest_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        setView(view);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A like toggled elsewhere is left in MainActivity's static fields; applying it here and
        // then zeroing them makes each change update the list only once.
        if (MainActivity.ARTICLE_LIKE_SEQ > 0) {
            listAdapter.updateLike(MainActivity.ARTICLE_LIKE_SEQ, MainActivity.ARTICLE_IS_LIKE);
            MainActivity.ARTICLE_LIKE_SEQ = 0;
            MainActivity.ARTICLE_IS_LIKE = false;
        }

        // The writer is read from preferences inside list(), so a full reload from page 0 is what
        // applies a changed writer choice.
        if (MainActivity.IS_CHANGED_SHOP_WRITER) {
            MainActivity.IS_CHANGED_SHOP_WRITER = false;
            load();
        }

        // Refreshed on every resume so that the ranking under the search box stays current.
        listSearchRanking();

        MyLog.d("================ newslatestfragment onresume");
    }

    @Override
    public void onPause() {
        // Auto-refresh stops whenever the tab leaves the foreground, so the timer does not keep
        // reloading in the background; the user has to start it again.
        if (isPlay) {
            stopPlay();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        MyLog.d("================ newslatestfragment onPause");

        super.onPause();
    }

    private void stopTimer() {
        // The catch covers the case where no timer was ever built and the field is still null.
        try {
            countDownTimer.cancel();
        } catch (Exception e) {
        }
        countDownTimer = null;

    }

    /**
     * Builds the timer without starting it, replacing the previous reference. With
     * COUNT_DOWN_INTERVAL_MIN = 5, the total is 1000*5*60000 = 300,000,000 ms and the interval is
     * 300,000 ms, so there is one tick every 5 minutes for 1000 ticks before onFinish.
     */
    public void countDownTimer() {

        //카운트다운 밀리세컨드(1000분의 1초) 미래시간, 카운트다운 간격 밀리세컨드
        countDownTimer = new CountDownTimer(MILLISINFUTURE_COUNT * COUNT_DOWN_INTERVAL_MIN * 60000L, COUNT_DOWN_INTERVAL_MIN * 60000) {
            // Android's CountDownTimer calls onTick right after start, so the first reload happens
            // at once and then once per interval.
            @Override
            public void onTick(long millisUntilFinished) {

                load();
                MyToast.s(context, "자동 조회를 시작합니다.");
            }

            // Reached only after the full run, because cancel() does not call it; it resets the
            // flag and the icon so the button starts a new run.
            @Override
            public void onFinish() {
                // 완료
                MyToast.s(context, "자동 조회를 종료합니다.");

                isPlay = false;
                fab.setImageResource(R.drawable.ic_play);
            }
        };

    }

    public void setView(View view) {

        noData = view.findViewById(R.id.noData);
        progressBar = view.findViewById(R.id.progressBar);


        view.findViewById(R.id.toolbarKeyword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, ShopKeywordRegisterActivity.class);
            }
        });

        view.findViewById(R.id.toolbarSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, ShopWriterSelectorActivity.class);
            }
        });

        view.findViewById(R.id.toolbarToday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, ShopTodayActivity.class);
            }
        });

        view.findViewById(R.id.toolbarMyList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, ShopMyListActivity.class);
            }
        });

        // searchList
        searchRecyclerView = view.findViewById(R.id.searchList);
        // A one-column vertical grid lays out the ranking terms as a plain list.
        searchLayoutManager = new GridLayoutManager(context, 1, RecyclerView.VERTICAL, false);
        searchRecyclerView.setLayoutManager(searchLayoutManager);
        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts empty; listSearchRanking fills it, and the adapter sends a message to the handler
        // when a term is picked.
        searchListAdapter = new NewsLatestSearchRankingAdapter(context, R.layout.item_news_search_ranking, new ArrayList<ArticleSearchRankingItem>(), handler);
        searchRecyclerView.setAdapter(searchListAdapter);


        searchNameEdit = view.findViewById(R.id.searchName);

        // Restores the static search text whenever the view is recreated.
        if (!StringUtils.isBlank(search)) {
            searchNameEdit.setText(search);
        }
        searchNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The ranking shows only while the box has focus and there are terms to show;
                // losing focus always hides it.
                if (hasFocus) {
                    if (searchListAdapter.getItemCount() > 0) {
                        searchRecyclerView.setVisibility(View.VISIBLE);
                    }
                } else {
                    searchRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the static text and the box are cleared first because search() rereads the
                // box, so the reload runs without a filter.
                search = "";
                searchNameEdit.setText("");
                search();
            }
        });

        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {

                // Returning true for every action suppresses the keyboard's default handling, but
                // only the search action starts a search.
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


        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Created once per fragment instance, so when only the view is rebuilt the same adapter
        // and its items are reattached.
        if (listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);

        // Fetches page 0 on every view creation, which also replaces any reattached items.
        load();


        final RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Closes the header after 1000 ms no matter what the request does; the reload runs
                // in the background.
                refreshlayout.finishRefresh(1000);
                load();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                refreshlayout.finishLoadMore(1000);
                // No further page is requested while fewer than 20 items are listed in total.
                // Otherwise the index is raised before the request, and the callback lowers it
                // again if that page is empty or fails.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    list(currentPage);
                }

            }
        });

    }

    /**
     * Takes the trimmed box text as the new static search, drops focus (which hides the ranking
     * list) and reloads from page 0.
     */
    private void search() {
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();

        EtcLib.getInstance().hideKeyboard(getActivity());

        load();
    }

    /**
     * Resetting lastSeq sends page 0 without the old anchor, and its response records a new one.
     */
    private void load() {
        currentPage = 0;
        lastSeq = 0;

        list(currentPage);
    }

    /**
     * The parameter shadows the field; the callbacks compare the two to tell whether the list was
     * restarted while this request was in flight.
     */
    private void list(int currentPage) {
        progressBar.setVisibility(View.VISIBLE);

        MyLog.d("======================= search " + search);
        MyLog.d("======================= currentPage " + currentPage);
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // The filters are read on each call, so a change to the excluded keywords or the saved
        // writer applies from the next page or reload.
        String keywordExcept = MainActivity.getMemberItem().keywordExcept;
        String myWriter = new PrefLib(context).getMyShopWriter();

        MyLog.d("======================= myWriter " + myWriter);

        Call<ArrayList<ArticleItem>> call = service.listShopLatest(MainActivity.DEVICE_ID, search, "", keywordExcept, myWriter, lastSeq, currentPage);

        call.enqueue(new retrofit2.Callback<ArrayList<ArticleItem>>() {
            // Example: page 2 is requested, then a pull-to-refresh sets the field to 0; the reply
            // for page 2 has 2 != 0 and is ignored, so it cannot append to the fresh list.
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != ShopLatestListFragment.this.currentPage) return;
                ArrayList<ArticleItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    // Page 0 replaces the whole list, scrolls back to the top and records the
                    // first item's seq as the anchor for later pages.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                        lastSeq = list.get(0).seq;
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    // An empty or unsuccessful page 0 clears the list and shows noData. A later
                    // page is undone so that the next load-more asks for it again; for example, an
                    // empty page 3 sets the field back to 2.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        ShopLatestListFragment.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {
                // A failure shows noData only when the list is empty.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // The index is rolled back only for a later page that is still current, so the
                // failure of a stale request cannot shift a restarted list.
                if (currentPage > 0 && currentPage == ShopLatestListFragment.this.currentPage) ShopLatestListFragment.this.currentPage--;

                MyLog.d(TAG, "listNewsLatest 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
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

    private void stopPlay() {
        isPlay = false;
        fab.setImageResource(R.drawable.ic_play);
        stopTimer();
        MyToast.s(context, "자동 조회를 취소합니다.");
    }

    /**
     * The order matters: the interval is read before countDownTimer() builds the timer, and that
     * object must exist before start() is called.
     */
    private void startPlay() {
        isPlay = true;
        fab.setImageResource(R.drawable.ic_stop);
        // Read on each start, since Settings may change it while this tab is kept.
        COUNT_DOWN_INTERVAL_MIN = new PrefLib(context).getAutoPlayMinutes();
        countDownTimer();
        countDownTimer.start();
        MyToast.s(context, COUNT_DOWN_INTERVAL_MIN + "분 마다 자동으로 조회합니다.");
    }


    /**
     * Expects msg.obj to hold the picked term as a String; it becomes the static search, fills the
     * box, hides the ranking and reloads page 0.
     */
    class searchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String title = (String) msg.obj;
            search = title;
            searchNameEdit.setText(title);
            searchRecyclerView.setVisibility(View.GONE);
            load();
        }
    }


    private void setSearchList(ArrayList<ArticleSearchRankingItem> list) {
        searchListAdapter.setItemList(list);
    }

    /**
     * Only a successful, non-empty reply replaces the terms; otherwise the previous ranking stays
     * in place.
     */
    private void listSearchRanking() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleSearchRankingItem>> call = service.listShopSearchRanking(MainActivity.DEVICE_ID);
        call.enqueue(new retrofit2.Callback<ArrayList<ArticleSearchRankingItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleSearchRankingItem>> call, Response<ArrayList<ArticleSearchRankingItem>> response) {
                ArrayList<ArticleSearchRankingItem> list = response.body();

                if (response.isSuccessful() && list.size() > 0) {
                    setSearchList(list);
                }

            }

            @Override
            public void onFailure(Call<ArrayList<ArticleSearchRankingItem>> call, Throwable t) {
                MyLog.d(TAG, "listNewsLatestSearchRanking 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });

    }


}
