/*
 * Shows a paged, filterable list of the latest news articles from a remote service, filtered by
 * search text, kind, excluded keywords and chosen writers. load restarts paging at page 0.
 * Load-more asks for the next page, and each response either replaces the list, extends it, or
 * rolls the page counter back. Search text and kind are static fields, so they outlive each
 * fragment instance, and onResume reapplies them and reads one-shot flags that MainActivity holds.
 * A play button runs a countdown timer that reloads on every tick, and a text-to-speech engine is
 * built on view creation and shut down on pause.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.Locale;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsLatestListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Static, so every instance shares the chosen kind; setSpinnerData reads it to restore the
     * spinner selection.
     */
    static String kind = "전체";
    /**
     * Static search text sent with each list request and restored into the search box when the
     * view is rebuilt.
     */
    static String search = "";

    Context context;
    RecyclerView recyclerView;
    ArticleListAdapter listAdapter;
    LinearLayoutManager layoutManager;

    ProgressBar progressBar;

    /**
     * Page the list has reached. Load-more raises it before asking, and a failed or empty later
     * page lowers it again so the same page is asked for next time.
     */
    int currentPage = 0;
    /**
     * Seq of the first item on the latest page 0, sent with every request; load resets it to 0
     * before asking for a new page 0.
     */
    int lastSeq = 0;

    FloatingActionButton fab;

    FloatingActionButton fabSpeak;
    /**
     * Also closes the refresh and load-more indicators after 1000 ms.
     */
    private final static int MILLISINFUTURE_COUNT = 1000;
    private CountDownTimer countDownTimer;
    /**
     * Minutes between auto reloads. It is overwritten from preferences in startPlay, so the value
     * 1 only holds until then.
     */
    private static int COUNT_DOWN_INTERVAL_MIN = 1;
    /**
     * True while the auto-reload timer runs; onPause and the play button check it before stopping.
     */
    boolean isPlay = false;

    EditText searchNameEdit;
    NewsLatestSearchRankingAdapter searchListAdapter;
    LinearLayoutManager searchLayoutManager;
    RecyclerView searchRecyclerView;

    /**
     * Given to the ranking adapter, which sends it the ranking entry the user picks.
     */
    searchHandler handler = new searchHandler();

    Spinner spinner;
    ArrayAdapter spinnerAdapter;
    ArrayList<String> kindList;
    View view;

    /**
     * Set to null in onPause after shutdown; onResume checks for null and builds a new engine.
     */
    TextToSpeech tts;


    public static NewsLatestListFragment newInstance() {
        return new NewsLatestListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        return inflater.inflate(R.layout.fragment_news_latest_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        setView(view);

        setTts();
    }

    /**
     * The engine starts asynchronously. onInit sets Korean unless startup reported ERROR, and
     * shows a toast otherwise.
     */
    private void setTts() {
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if(status != TextToSpeech.ERROR) {
                    // 언어를 선택한다.
                    tts.setLanguage(Locale.KOREAN);
                }else{
                    MyToast.s(context, "음성 TTS에 문제가 생겼습니다.");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // One-shot handoff: a seq above 0 updates that article's like state and is then cleared,
        // so the next resume does not apply it again.
        if(MainActivity.ARTICLE_LIKE_SEQ > 0) {
            listAdapter.updateLike(MainActivity.ARTICLE_LIKE_SEQ, MainActivity.ARTICLE_IS_LIKE);
            MainActivity.ARTICLE_LIKE_SEQ = 0;
            MainActivity.ARTICLE_IS_LIKE = false;
        }

        if(tts == null) {
            setTts();
        }

        PrefLib prefLib = new PrefLib(context);
        if(prefLib.getNewsTtsEnabled() == false) {
            fabSpeak.setVisibility(View.GONE);
        }else{
            fabSpeak.setVisibility(View.VISIBLE);
        }

        // Reselects the static kind, which another instance may have changed.
        setSpinnerData();

        // The flag is cleared before load, so later resumes do not reload again.
        if(MainActivity.IS_CHANGED_NEWS_WRITER) {
            MainActivity.IS_CHANGED_NEWS_WRITER = false;
            load();
        }

        listRanking();

        MyLog.d("================ newslatestfragment onresume");
    }

    private void setSpinner() {
        EtcLib etcLib = EtcLib.getInstance();
        // setView calls this before onResume runs, so kindList and spinner exist when
        // setSpinnerData reads them.
        kindList = etcLib.getNewsKindLIst();

        spinner = view.findViewById(R.id.kindList);

        spinnerAdapter = new ArrayAdapter(
                context, android.R.layout.simple_spinner_dropdown_item,
                kindList);

        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);

    }

    private void setSpinnerData() {
        // Linear search for the stored kind. If the kind is missing, the spinner keeps its current
        // selection.
        for(int i = 0; i < kindList.size(); i++) {
            if(kind.equals(kindList.get(i))) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onPause() {

        if(isPlay) {
            stopPlay();
        }

        if(tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        MyLog.d("================ newslatestfragment onPause");

        super.onPause();
    }

    private void stopTimer() {
        // Swallows any exception from cancel, including the one thrown when no timer exists, then
        // drops the reference so startPlay builds a new timer.
        try {
            countDownTimer.cancel();
        }catch (Exception e){}
        countDownTimer = null;
    }

    public void countDownTimer(){
        // Runs for 1000 intervals of COUNT_DOWN_INTERVAL_MIN minutes. For example, 5 minutes gives
        // a total of 5 * 1000 * 60000 = 300,000,000 ms and ticks every 300,000 ms, one reload
        // every 5 minutes.
        countDownTimer = new CountDownTimer(COUNT_DOWN_INTERVAL_MIN * MILLISINFUTURE_COUNT * 60000L, 60000 * COUNT_DOWN_INTERVAL_MIN){

            @Override
            public void onTick(long millisUntilFinished) {
                load();
                MyToast.s(context, "자동 조회를 시작합니다.");
            }

            // When the whole span ends, it resets play state and icon as stopPlay does, without
            // cancelling the timer.
            @Override
            public void onFinish() {
                MyToast.s(context, "자동 조회를 종료합니다.");
                isPlay = false;
                fab.setImageResource(R.drawable.ic_play);

            }
        };
    }

    View noData;

    public void setView(View view) {

        noData = view.findViewById(R.id.noData);
        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.toolbarSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, NewsWriterSelectorActivity.class);
            }
        });

        view.findViewById(R.id.toolbarToday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, NewsTodayActivity.class);
            }
        });


        searchRecyclerView = view.findViewById(R.id.searchList);
        searchLayoutManager = new GridLayoutManager(context, 1);
        searchRecyclerView.setLayoutManager(searchLayoutManager);

        searchRecyclerView.setItemAnimator(new DefaultItemAnimator());
        searchListAdapter = new NewsLatestSearchRankingAdapter(context, R.layout.item_news_search_ranking, new ArrayList<ArticleSearchRankingItem>(), handler);
        searchRecyclerView.setAdapter(searchListAdapter);


        searchNameEdit = view.findViewById(R.id.searchName);
        if(!StringUtils.isBlank(search)) {
            searchNameEdit.setText(search);
        }
        searchNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Suggestions appear only while the box has focus and the ranking adapter holds at
                // least one item.
                if(hasFocus) {
                    if(searchListAdapter.getItemCount() > 0) {
                        searchRecyclerView.setVisibility(View.VISIBLE);
                    }
                }else{
                    searchRecyclerView.setVisibility(View.GONE);
                }
            }
        });

        view.findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the static text first, so the request goes out with no search term.
                search = "";
                searchNameEdit.setText("");
                search();
            }
        });

        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    search();
                }
                // Returns true for every editor action, so the box consumes all of them, not only
                // search.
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

        setSpinner();

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        fabSpeak = view.findViewById(R.id.fabSpeak);
        fabSpeak.setOnClickListener(this);

        recyclerView = view.findViewById(R.id.list);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is kept when the view is rebuilt on the same instance, so loaded articles
        // stay.
        if(listAdapter == null) {
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());
        }
        recyclerView.setAdapter(listAdapter);

        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);

        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                refreshlayout.finishRefresh(MILLISINFUTURE_COUNT);
                load();

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(MILLISINFUTURE_COUNT);
                // With fewer than 20 items, no further page is requested. Otherwise the field is
                // raised before the request, and the callbacks lower it if the page fails or comes
                // back empty.
                if(listAdapter.getItemCount() >= 20) {
                    listNewsLatest(++currentPage);
                }
            }
        });
    }

    /**
     * Stores the trimmed text, drops focus so the suggestions hide, closes the keyboard, and
     * reloads from page 0.
     */
    private void search() {
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();
        EtcLib.getInstance().hideKeyboard(getActivity());

        load();
    }

    /**
     * Resetting currentPage here makes any later page still in flight stale, and its callback
     * drops it.
     */
    private void load(){
        currentPage = 0;
        lastSeq = 0;
        listNewsLatest(0);
    }

    /**
     * The parameter shadows the field, and the callbacks compare the two. For example, a page-2
     * request answered after a refresh sees field 0 and is ignored.
     */
    private void listNewsLatest(final int currentPage) {
        progressBar.setVisibility(View.VISIBLE);

        MyLog.d("======================= search " + search);
        MyLog.d("======================= currentPage " + currentPage);

        RemoteService service = ServiceGenerator.createService(RemoteService.class);

        // 제외 키워드
        String keywordExcept = MainActivity.getMemberItem().keywordExcept;

        PrefLib prefLib = new PrefLib(context);
        String myWriter = prefLib.getMyNewsWriter();

        MyLog.d("======================= myWriter " + myWriter);

        // Excluded keywords come from MainActivity's member and writers from preferences, so both
        // are read again for each page.
        Call<ArrayList<ArticleItem>> call = service.listNewsLatest(MainActivity.DEVICE_ID, search, kind, keywordExcept, myWriter, lastSeq, currentPage);
        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ArticleItem>> call, @NonNull Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != NewsLatestListFragment.this.currentPage) return;
                ArrayList<ArticleItem> list = response.body();

                if(response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // Page 0 replaces the list, scrolls to the top and records the first item's
                    // seq for later pages.
                    if(currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                        lastSeq = list.get(0).seq;
                    }else{
                        listAdapter.addItemList(list);
                    }
                }else{
                    progressBar.setVisibility(View.GONE);
                    // An empty or failed page 0 clears the list and shows noData. An empty later
                    // page only undoes the increment, so the shown items stay.
                    if(currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        NewsLatestListFragment.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ArticleItem>> call, @NonNull Throwable t) {
                // A network failure shows noData only when the list is empty.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                // The increment is undone only for a later page whose list has not restarted; a
                // failed page 0 leaves currentPage at 0.
                if (currentPage > 0 && currentPage == NewsLatestListFragment.this.currentPage) NewsLatestListFragment.this.currentPage--;
                MyLog.d(TAG, "listNewsLatest 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
           }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab:
                if(isPlay) {
                    stopPlay();
                }else{
                    startPlay();
                }
                break;

            case R.id.fabSpeak:
                GoLib.getInstance().goActivity(context, NewsLatestReadingActivity.class);
            break;
        }
    }

    private void stopPlay() {
        isPlay = false;
        fab.setImageResource(R.drawable.ic_play);
        stopTimer();

        MyToast.s(context, "자동 조회를 취소합니다.");
    }

    /**
     * The interval must be read before countDownTimer runs, because the timer fixes its durations
     * when it is built.
     */
    private void startPlay() {
        isPlay = true;
        fab.setImageResource(R.drawable.ic_stop);
        // Read on each start, since Settings may change it while this tab is kept.
        COUNT_DOWN_INTERVAL_MIN = new PrefLib(context).getAutoPlayMinutes();
        countDownTimer();
        countDownTimer.start();

        MyToast.s(context, COUNT_DOWN_INTERVAL_MIN +"분 마다 자동으로 조회합니다.");

    }

    private void stopPlaySpeak() {
        MyLog.d("================ newslatestfragment stopPlaySpeak");


        fabSpeak.setImageResource(R.drawable.ic_volume_on_white);
        if(tts != null) {
            // QUEUE_FLUSH drops any speech still queued, so the notice plays at once; nothing is
            // spoken after shutdown.
            tts.speak("음성 리딩을 중지합니다.", TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }


    /**
     * Fires on selection changes, including ones set by setSpinnerData; it stores the kind
     * statically and reloads from page 0.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        kind = (String) spinnerAdapter.getItem(position);
        currentPage = 0;
        load();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    private void setSearchList(ArrayList<ArticleSearchRankingItem> list) {
        searchListAdapter.setItemList(list);
    }

    private void listRanking() {
        RemoteService remote = ServiceGenerator.createService(RemoteService.class);

        Call<ArrayList<ArticleSearchRankingItem>> call = remote.listNewsSearchRanking(MainActivity.DEVICE_ID);
        call.enqueue(new Callback<ArrayList<ArticleSearchRankingItem>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<ArticleSearchRankingItem>> call, @NonNull Response<ArrayList<ArticleSearchRankingItem>> response) {
                ArrayList<ArticleSearchRankingItem> list = response.body();

                // Entries replace the suggestions only when at least one arrives, so an empty
                // answer or a failure keeps the old ones.
                if(response.isSuccessful() && list.size() > 0) {
                    setSearchList(list);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<ArticleSearchRankingItem>> call, @NonNull Throwable t) {
                MyLog.d(TAG, "listNewsLatestSearchRanking 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    class searchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // obj must be a String or the cast throws. It becomes the search, fills the box, and
            // hides the suggestions before the reload.
            search = (String) msg.obj;

            searchNameEdit.setText(search);
            searchRecyclerView.setVisibility(View.GONE);

            load();

        }
    }
}
