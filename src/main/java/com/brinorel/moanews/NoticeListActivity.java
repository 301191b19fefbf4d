/*
 * Shows a searchable, paged list of notices fetched from the server and opens one on tap. Every
 * fresh load resets currentPage to 0 and calls listNotice, whose reply replaces the list: the
 * first load, a search, the clear button and pull-to-refresh. Load-more raises currentPage and
 * appends the reply instead. currentPage and the search text are shared by all requests, and
 * replies for any page other than currentPage are dropped. Tapping a notice opens a plain-text
 * screen or a web view, depending on whether it has a URL, and reports the read to the server.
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

import com.brinorel.moanews.adapter.NoticeListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.NoticeItem;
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

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {
    private final String TAG = this.getClass().getSimpleName();
    private Context context;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private NoticeListAdapter listAdapter;
    private View noData;

    /**
     * Query sent with every page request; it changes only in search() or through the clear button,
     * not while typing.
     */
    String search = "";
    EditText searchNameEdit;

    /**
     * Page most recently asked for; 0 is the first page and means the reply replaces the list.
     */
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice_list);

        context = this;

        setView();
    }

    public void setView() {
        noData = findViewById(R.id.noData);

        searchNameEdit = findViewById(R.id.searchName);

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing resets both the field and the stored query, then reloads page 0 with no
                // filter.
                search = "";
                searchNameEdit.setText("");
                search();
            }
        });

        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() { // 키보드 하단 버튼 클릭
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }

                // The action is reported as handled whatever its id; only the search action
                // triggers a load.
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
        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is created only once, so a repeated setView call keeps the existing list.
        if (listAdapter == null) {
            listAdapter = new NoticeListAdapter(context, R.layout.item_notice, new ArrayList<NoticeItem>());
        }

        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        // The first page is requested before the refresh and load-more listeners are attached.
        load();

        RefreshLayout refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(context).setShowBezierWave(false));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The refresh spinner closes after a fixed 1000 ms, whether or not the reply has
                // arrived.
                refreshLayout.finishRefresh(1000);
                currentPage = 0;
                listNotice(currentPage);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);

                // More pages are requested only once at least 20 items are shown. With 15 items,
                // the first page counts as complete and load-more does nothing.
                if (listAdapter.getItemCount() >= 20) {
                    currentPage++;
                    listNotice(currentPage);
                }
            }
        });
    }

    private void search() {
        // The stored query is taken from the field only here, trimmed, and then the list reloads
        // from page 0.
        search = searchNameEdit.getText().toString().trim();
        searchNameEdit.clearFocus();
        MyLog.d("======================= search " + search);
        EtcLib.getInstance().hideKeyboard(this);
        load();
    }

    private void load() {
        // Resetting before the request makes replies for any earlier page fail the currentPage
        // check, so they are ignored.
        currentPage = 0;
        listNotice(currentPage);
    }

    private void listNotice(int page) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<NoticeItem>> call = service.listNotice(search, page);
        call.enqueue(new Callback<ArrayList<NoticeItem>>() {
            @Override
            public void onResponse(Call<ArrayList<NoticeItem>> call, Response<ArrayList<NoticeItem>> response) {
                // A page asked for before the list started over is no longer wanted.
                if (page != currentPage) return;
                ArrayList<NoticeItem> itemList = response.body();
                if (response.isSuccessful() && itemList != null && itemList.size() > 0) {
                    noData.setVisibility(View.GONE);

                    // Page 0 replaces the contents and scrolls to the top; later pages are
                    // appended.
                    if (page == 0) {
                        listAdapter.clear();
                        listAdapter.setItemList(itemList);
                        layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                    } else {
                        listAdapter.addItemList(itemList);
                    }
                } else {
                    // An empty or failed first page clears the list and shows the no-data view.
                    if (page == 0) {
                        listAdapter.clear();
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        // An empty later page steps currentPage back, so the next load-more asks
                        // for the same page again. If page 2 comes back empty, currentPage returns
                        // to 1 and the next pull requests page 2 again.
                        currentPage--;
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<NoticeItem>> call, Throwable t) {
                // The no-data view appears only when nothing is listed yet; items already shown
                // stay on failure.
                if (listAdapter.getItemCount() == 0) noData.setVisibility(View.VISIBLE);

                // Only a failed later page that is still current is stepped back; page 0 stays at
                // 0.
                if (page > 0 && page == currentPage) currentPage--;

                MyLog.d(TAG, "listNotice 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {
        NoticeItem item = listAdapter.getItem(position);

        // A notice without a URL opens as plain text from its description; one with a URL opens in
        // the web view.
        if (StringUtils.isBlank(item.url)) {
            GoLib.getInstance().goNoticeTextActivity(context, item.seq, item.title, item.description);
        } else {
            GoLib.getInstance().goNoticeActivity(context, item.seq, item.title, item.url);
        }
        // The read is reported for every tap, whichever screen was opened.
        updateNotice(item.seq);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    public void updateNotice(final int seq) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateNotice(seq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The server's reply is only logged; nothing on screen changes.
                if (response.isSuccessful()) {
                    MyLog.d(TAG, "success " + response.body().toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

}
