/*
 * Shows a searchable, paged list of cafes from the remote service and opens a tapped cafe in the
 * web view. The search action, the clear button, pull-to-refresh and load-more each end in
 * listCafe. listCafe requests one page for the current search text and page number. The field
 * currentPage is shared state: a fresh load resets it to 0, and load-more raises it before asking.
 * A reply for any page other than the current one is dropped, so a late answer from an older
 * search or refresh cannot overwrite the new list. Page 0 replaces the list and later pages are
 * appended.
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

import com.brinorel.moanews.adapter.CafeListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.CafeItem;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CafeListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private Context context;

    private LinearLayoutManager layoutManager;
    private CafeListAdapter listAdapter;
    /**
     * Index of the page most recently asked for, 0 being the first; lowered by one when a later
     * page comes back empty or fails.
     */
    private int currentPage = 0;

    private RecyclerView recyclerView;
    private View noData;
    EditText searchNameEdit;
    /**
     * Trimmed text of the last search, sent with every page request including refresh and
     * load-more, so paging keeps the current filter.
     */
    String search = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cafe_list);
        context = this;

        setView();
    }

    public void setView() {
        noData = findViewById(R.id.noData);
        searchNameEdit = findViewById(R.id.searchName);

        // Empties the field and reloads; search() then rereads the now empty field and asks for
        // page 0.
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search = "";
                searchNameEdit.setText("");
                search();
            }
        });

        // Only the keyboard's search action starts a search, but returning true consumes every
        // editor action.
        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) { //검색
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

            }
        });

        recyclerView = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // setView is called once from onCreate, so the adapter is built here with an empty list
        // that listCafe fills later.
        if (listAdapter == null) {
            listAdapter = new CafeListAdapter(context, R.layout.item_cafe, new ArrayList<CafeItem>());
        }
        recyclerView.setAdapter(listAdapter);
        // 클릭 이벤트 제어
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        load();

        final RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh(1000) closes the spinner after a fixed one-second delay rather
                // than when the reply arrives.
                refreshlayout.finishRefresh(1000);
                currentPage = 0;
                listCafe(currentPage);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);

                // With fewer than 20 items shown, e.g. 12 after a search, no request is sent and
                // currentPage stays as it is; otherwise the counter is raised before the call.
                if (listAdapter.getItemCount() >= 20) {
                    listCafe(++currentPage);
                }
            }
        });
    }

    /**
     * Reads and trims the typed text, drops focus, hides the keyboard and starts over from page 0.
     */
    private void search() {
        // 검색 초기화
        search = searchNameEdit.getText().toString().trim();
        // 텍스트 필드 포커스 해제
        searchNameEdit.clearFocus();
        MyLog.d("======================= search " + search);
        // 키보드 감추기
        EtcLib.getInstance().hideKeyboard(this);

        load();
    }

    /**
     * Resetting currentPage before the request makes any reply still in flight for a later page
     * fail the stale check in listCafe.
     */
    private void load() {
        currentPage = 0;
        listCafe(0);
    }

    /**
     * The parameter shadows the field: it is the page this request is for, while
     * CafeListActivity.this.currentPage is the page now wanted.
     */
    private void listCafe(final int currentPage) {

        Call<ArrayList<CafeItem>> call = ServiceGenerator.createService(RemoteService.class)
                .listCafe(search, currentPage);
        call.enqueue(new Callback<ArrayList<CafeItem>>() {
            @Override
            public void onResponse(Call<ArrayList<CafeItem>> call, Response<ArrayList<CafeItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (currentPage != CafeListActivity.this.currentPage) return;
                ArrayList<CafeItem> result = response.body();
                // A failed status, a null body and an empty list are all handled alike as no data.
                if (response.isSuccessful() && result != null && result.size() > 0) {
                    noData.setVisibility(View.GONE);
                    if (currentPage == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(result);
                        // 첫 번째 위치로 이동
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                    } else {
                        listAdapter.addItemList(result);
                    }
                } else {
                    // An empty first page clears the list and shows the empty view; an empty later
                    // page only lowers the counter, e.g. an empty page 3 sets it back to 2, so the
                    // next load-more asks for page 3 again.
                    if (currentPage == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        CafeListActivity.this.currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<CafeItem>> call, Throwable t) {
                // On a network failure the current list stays; the empty view appears only if
                // nothing is shown. The counter is lowered only when this request is still the
                // wanted page and is above 0.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);
                if (currentPage > 0 && currentPage == CafeListActivity.this.currentPage) CafeListActivity.this.currentPage--;
                MyLog.d(TAG, "listCafe 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        // position comes from RecyclerTouchListener and indexes the adapter's current list.
        CafeItem item = listAdapter.getItem(position);
        GoLib.getInstance().goWebViewActivity(context, item.title, item.url);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
