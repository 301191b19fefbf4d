/*
 * Shows a paged list of news articles for a keyword chosen from a spinner, whose first entry "전체"
 * covers all registered keywords combined. Choosing a keyword, pulling to refresh, or a timer tick
 * calls load(), which resets the page and sequence state and asks for page 0. Load-more asks for
 * the following pages, and those requests carry the lastSeq taken from page 0. Each onResume
 * consumes static change flags on MainActivity that other screens set: a changed like, a new
 * keyword list, changed excluded keywords, or a keyword to jump to. The TextToSpeech engine is
 * created when the view is created or when resuming finds none, and it is shut down in onPause.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brinorel.moanews.adapter.ArticleListAdapter;
import com.brinorel.moanews.item.ArticleItem;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.KeywordLib;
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

public class NewsKeywordListFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    private final String TAG = this.getClass().getSimpleName();

    Context context;
    View view;
    FloatingActionButton fab;
    FloatingActionButton fabSpeak;
    Spinner spinner;
    ArrayAdapter spinnerAdapter;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArticleListAdapter listAdapter;
    ProgressBar progressBar;
    View noData;

    /**
     * Sequence number of the first article on the latest page 0. It is sent with every later page
     * request, and load() resets it to 0.
     */
    int lastSeq = 0;
    /**
     * Page currently shown at the end of the list. Load-more raises it before requesting, and it
     * is lowered again when that page comes back empty or fails.
     */
    int currentPage = 0;
    /**
     * Static, so it is shared by every instance and survives recreating the fragment. It may hold
     * "전체", a single keyword, or the combined string that listNewsKeyword puts in its place.
     */
    static String keyword = "전체";

    /**
     * The timer runs for this many intervals in total.
     */
    private static final int MILLISINFUTURE_COUNT = 1000;
    /**
     * Minutes between automatic reloads. It is static and is read again from preferences each time
     * the view is created.
     */
    private static int COUNT_DOWN_INTERVAL_MIN = 1;
    private CountDownTimer countDownTimer;
    boolean isPlay = false;

    TextToSpeech tts;

    /**
     * All registered keywords as one string from KeywordLib. It is sent in place of "전체" and is
     * refreshed whenever setSpinner runs.
     */
    String keywordTotalStr = "";
    public static NewsKeywordListFragment newInstance() {
        return new NewsKeywordListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();

        return inflater.inflate(R.layout.fragment_news_keyword_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        COUNT_DOWN_INTERVAL_MIN = new PrefLib(context).getAutoPlayMinutes();

        setView(view);

        setTts();
    }

    private void setTts(){
        // The engine starts asynchronously, so the Korean locale can only be set from the init
        // callback, and only when the status is not ERROR.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.KOREAN);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A positive sequence means another screen liked or unliked an article. The change is
        // applied to the matching row, and both static values are reset so it is applied only
        // once.
        if(MainActivity.ARTICLE_LIKE_SEQ > 0){
            listAdapter.updateLike(MainActivity.ARTICLE_LIKE_SEQ, MainActivity.ARTICLE_IS_LIKE);
            MainActivity.ARTICLE_LIKE_SEQ = 0;
            MainActivity.ARTICLE_IS_LIKE = false;
        }

        // Rebuilds the spinner so that keywords added or removed on another screen appear in it.
        if(MainActivity.IS_CHANGED_NEWS_KEYWORDLIST){
            setSpinner();
            MainActivity.IS_CHANGED_NEWS_KEYWORDLIST = false;
        }

        if(MainActivity.IS_CHANGED_EXCEPT_KEYWORDLIST){
            MainActivity.IS_CHANGED_EXCEPT_KEYWORDLIST = false;
            load();
        }

        // Another screen asked to show a specific keyword. The static value is cleared before
        // loading so it is used only once.
        if(!StringUtils.isBlank(MainActivity.CHANGED_KEYWORD)){
            keyword = MainActivity.CHANGED_KEYWORD;
            MainActivity.CHANGED_KEYWORD = "";
            load();

            if(spinner!= null && !StringUtils.isBlank(keyword)) {
                // The +1 accounts for "전체", which setSpinner inserts at index 0 ahead of the
                // shared keyword list.
                spinner.setSelection(KeywordLib.getInstance().getKeywordListPosition(MainActivity.newsKeywordList, keyword) + 1);
            }
        }

        // onPause shuts the engine down and sets it to null, so returning to this screen needs a
        // new engine.
        if(tts == null)
            setTts();

    }

    @Override
    public void onPause() {

        // Automatic reloading is stopped when the screen leaves the foreground. After returning,
        // the user has to start it again with the button.
        if(isPlay){
            stopPlay();
        }

        if(tts != null) {
            tts.stop();    // 사용하던 엔진 멈춘다.
            tts.shutdown();  // TTS 엔진을 닫는다.
            tts = null;
        }

        super.onPause();
    }


    private void stopTimer(){
        // Catches the exception from calling cancel on a null timer, so this method can run
        // whether or not a timer exists.
        try{
            countDownTimer.cancel();
        }catch (Exception e){

        }

        countDownTimer = null;
    }

    public void countDownTimer(){

        // The total run is 1000 ticks, each one the set number of minutes. For 5 minutes, the
        // interval is 300000 ms and the total is 300,000,000 ms. The product is long arithmetic,
        // so it does not overflow for long settings.
        countDownTimer = new CountDownTimer(MILLISINFUTURE_COUNT*COUNT_DOWN_INTERVAL_MIN*60000L, COUNT_DOWN_INTERVAL_MIN*60000) {
            @Override
            public void onTick(long millisUntilFinished) {
                MyToast.s(context, "자동 조회를 시작합니다.");
                load();
            }

            @Override
            public void onFinish() {
                // When all intervals have run, the state and icon go back to stopped, just as
                // stopPlay would do without its toast.
                MyToast.s(context, "자동 조회를 종료합니다.");
                isPlay = false;
                fab.setImageResource(R.drawable.ic_play);
            }
        };
    }

    public void setView(View view){

        noData = view.findViewById(R.id.noData);
        progressBar = view.findViewById(R.id.progressBar);

        view.findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, NewsKeywordRegisterActivity.class);
            }
        });

        view.findViewById(R.id.noti).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, NewsNotiActivity.class);
            }
        });

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(this);

        fabSpeak = view.findViewById(R.id.fabSpeak);
        fabSpeak.setOnClickListener(this);

        PrefLib prefLib = new PrefLib(context);
        // The speak button is shown only when news reading is turned on in preferences.
        boolean isTtsEnable = prefLib.getNewsTtsEnabled();
        if(!isTtsEnable){
            fabSpeak.setVisibility(View.GONE);
        } else {
            fabSpeak.setVisibility(View.VISIBLE);
        }

        setSpinner();

        recyclerView = view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Keeps an existing adapter and its rows when the view is created again for the same
        // fragment instance.
        if(listAdapter == null)
            listAdapter = new ArticleListAdapter(context, R.layout.item_article, new ArrayList<ArticleItem>());

        recyclerView.setAdapter(listAdapter);

        //refreshLayout
        RefreshLayout refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh indicator closes after 1 s, whether or not the request has finished.
                refreshLayout.finishRefresh(1000);
                load();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                // With fewer than 20 rows no further page is requested, and the load-more
                // indicator just closes.
                if(listAdapter.getItemCount() >= 20){
                    currentPage++;
                    listNewsKeyword(currentPage);
                }
            }
        });

    }

    private void setSpinner() {

        // Works on a shallow copy so that inserting "전체" leaves MainActivity.newsKeywordList
        // unchanged.
        ArrayList<String> list = (ArrayList<String>)MainActivity.newsKeywordList.clone();
        list.add(0, "전체");

        keywordTotalStr = KeywordLib.getInstance().getNewsKeywordTotalStr();

        spinner = view.findViewById(R.id.keywordList);

        spinnerAdapter = new ArrayAdapter(context,
                android.R.layout.simple_spinner_dropdown_item, list);

        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(this);

    }

    /**
     * Every new search starts here, so page 0 never carries an old lastSeq.
     */
    private void load(){
        currentPage = 0;
        lastSeq = 0;

        listNewsKeyword(currentPage);
    }

    private void listNewsKeyword(final int page){

        // The progress bar is shown before the checks below, and the early return leaves it
        // visible.
        progressBar.setVisibility(View.VISIBLE);

        // "전체" stands for all registered keywords combined
        if(keyword.equals("전체")){
            // Replaces the static keyword itself, so later pages and reloads send the combined
            // string directly. The spinner selection is not changed.
            keyword = keywordTotalStr;
        } else if (StringUtils.isBlank(keywordTotalStr)){
            // If a single keyword is chosen but no combined string is available, no request is
            // sent.
            return;
        }

        PrefLib prefLib = new PrefLib(context);
        String writer = prefLib.getMyNewsWriter();

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // lastSeq is 0 for page 0. Later pages send the value recorded from page 0's first item.
        Call<ArrayList<ArticleItem>> call = service.listNewsKeyword(MainActivity.DEVICE_ID, keyword, writer, lastSeq, page);


        call.enqueue(new Callback<ArrayList<ArticleItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleItem>> call, Response<ArrayList<ArticleItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (page != currentPage) return;

                ArrayList<ArticleItem> list = response.body();

                // A successful response with no items is treated the same as an error. On page 0
                // the list is cleared and the empty view is shown. On later pages the list stays
                // and the page is asked for again next time.
                if(response.isSuccessful() && list != null && list.size() > 0){

                    noData.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);

                    if(page == 0){
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                        // The first item of page 0 marks where this search started, and later
                        // pages are asked for relative to it.
                        lastSeq = list.get(0).seq;

                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    progressBar.setVisibility(View.GONE);
                    if(page == 0){
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // Undoes the increment from load-more, so the next pull asks for this page
                        // again.
                        currentPage--;
                    }

                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleItem>> call, Throwable t) {

                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                // Only a later page that is still the current one is stepped back. A failure on
                // page 0, or on a request that is no longer current, leaves currentPage alone.
                if (page > 0 && page == currentPage) currentPage--;

                MyLog.d(TAG, "listNewsKeyword 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // The keyword comes straight from the spinner entry, so choosing index 0 sets "전체", which
        // listNewsKeyword then replaces with the combined string.
        keyword = (String)spinnerAdapter.getItem(position);
        currentPage = 0;

        load();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.fab :

                // The single button toggles automatic reloading, and isPlay decides which way it
                // goes.
                if(isPlay){
                    stopPlay();
                } else {
                    startPlay();
                }

                break;

            case R.id.fabSpeak :

                GoLib.getInstance().goActivity(context, NewsKeywordReadingActivity.class);

                break;
        }

    }

    private void stopPlay(){
        isPlay = false;
        fab.setImageResource(R.drawable.ic_play);
        stopTimer();
        MyToast.s(context, "자동 조회를 취소합니다.");
    }

    private void startPlay(){
        isPlay = true;
        fab.setImageResource(R.drawable.ic_stop);
        // A new timer is built on every start so it uses the current interval. stopTimer discards
        // the old one.
        countDownTimer();
        countDownTimer.start();

        MyToast.s(context, COUNT_DOWN_INTERVAL_MIN+"분 마다 자동으로 조회합니다.");
    }

}
