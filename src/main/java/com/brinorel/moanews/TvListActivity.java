/*
 * Shows a searchable, paged list of TV lecture items. Tapping one opens its url through GoLib and
 * reports a view to the server. setView wires the search box, the clear button and the list, loads
 * page 0, and then sets up pull-down refresh and pull-up paging. The last submitted term in search
 * is sent with every page request until a new search replaces it. currentPage is shared by the
 * gesture listeners and listData's callbacks. Those callbacks ignore replies for pages no longer
 * current and step back after an empty or failed later page.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.LectureListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.LectureItem;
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

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TvListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = getClass().getSimpleName();

    private Context context;

    private LectureListAdapter listAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private View noData;

    EditText searchNameEdit;
    /**
     * Holds the last submitted term, not the live text of the box; it changes only in search() and
     * the clear button.
     */
    String search = "";
    /**
     * Index of the last page asked for. It is reset to 0 by load and refresh, raised by pull-up,
     * and lowered when a current later page fails or comes back empty.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_list);

        context = this;

        setView();
    }

    public void setView() {
        noData = findViewById(R.id.noData);

        searchNameEdit = findViewById(R.id.searchName);
        View clear = findViewById(R.id.clear);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing empties both the term and the box. search() then reads the empty box
                // and reloads page 0 with no term.
                search = "";
                searchNameEdit.setText("");

                search();
            }
        });

        // 엔터 키 처리
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search. Returning true marks every editor
                // action as handled, so the default handling of other actions is skipped.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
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
                // 자동검색 사용하지 않고, 엔터검색만 사용함
            }
        });

        recyclerView = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (listAdapter == null) {
            listAdapter = new LectureListAdapter(context, R.layout.item_tv, new ArrayList<LectureItem>());
        }

        recyclerView.setAdapter(listAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        // 첫번째 로딩
        load();

        // 다음 페이지 로딩 :: 스마트 로딩
        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        //리스너 - 내리기
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The header closes after a fixed 1000 ms, not when the reply arrives. A refresh
                // reloads page 0 with the stored term.
                refreshLayout.finishRefresh(1000);
                currentPage = 0;
                listData(currentPage);
            }
        });
        //리스너 - 올리기
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                // Paging only starts once at least 20 rows are shown. With, say, 15 rows from page
                // 0, pulling up never asks for page 1.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    listData(currentPage);
                }
            }
        });
    }

    /**
     * 검색
     */
    private void search() {
        // The trimmed text becomes the term, so a box holding only spaces sends an empty term.
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();
        MyLog.d("======================= search " + search);

        // Focus is dropped and the keyboard hidden before the reload, so the list is in view when
        // the reply lands.
        EtcLib.getInstance().hideKeyboard(this);

        load();
    }

    /**
     * 리스트 불러오기
     */
    private void load() {
        // Resetting to 0 makes any later page still in flight stale, so listData drops its reply.
        currentPage = 0;
        listData(currentPage);
    }

    private void listData(int page) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // Each call sends the stored term, not the box's current text, along with the page number.
        Call<ArrayList<LectureItem>> call = service.listTv(search, page);
        call.enqueue(new Callback<ArrayList<LectureItem>>() {
            @Override
            public void onResponse(Call<ArrayList<LectureItem>> call, Response<ArrayList<LectureItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (page != currentPage) return;
                ArrayList<LectureItem> list = response.body();
                if (response.isSuccessful() && list != null && list.size() > 0) {
                    noData.setVisibility(View.GONE);
                    if (page == 0) {
                        // Page 0 replaces the rows and scrolls back to the top, so a new search or
                        // refresh starts at its first row.
                        listAdapter.clear();
                        listAdapter.setItemList(list);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                    } else {
                        listAdapter.addItemList(list);
                    }
                } else {
                    // An empty page 0 clears the list and shows noData. An empty later page
                    // keeps the rows and is asked for again.
                    if (page == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // Example: with pages 0 to 2 loaded, an empty page 3 returns currentPage
                        // to 2, and the next pull-up asks for page 3 again.
                        currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<LectureItem>> call, Throwable t) {
                // A failed request keeps the rows already loaded and shows noData only without rows.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                // Only a still-current later page is stepped back, so a failed old request cannot
                // move currentPage after a reset to 0.
                if (page > 0 && page == currentPage) currentPage--;
                MyLog.d(TAG, "listLecture 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position indexes the adapter's current rows. The url is opened first, and then the view
        // update is sent for that item's seq.
        LectureItem item = listAdapter.getItem(position);
        GoLib.getInstance().goWeb(context, item.url);  // url 웹으로 보여주기
        // 조회수 업데이트
        updateView(item.seq);
    }

    /**
     * Sends the view update for seq without waiting on it. The url is already open and the reply
     * is only logged, so neither outcome changes the list or its rows.
     */
    public void updateView(int seq) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // The reply is taken as a raw ResponseBody, not parsed into an item.
        Call<ResponseBody> call = service.updateTvView(seq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-successful status is dropped silently; only a success is logged.
                if (response.isSuccessful()) {
                    MyLog.d(TAG, "success " + response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures are only logged, and the update is not retried.
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * Long presses reach this listener but have no effect on this screen.
     */
    @Override
    public void onItemLongClick(View view, int position) {

    }
}
