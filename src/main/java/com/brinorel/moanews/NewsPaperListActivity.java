/*
 * Shows newspapers as a two-column grid filtered by a search term, and opens a tapped one in the
 * web view while reporting the visit to the server. setView wires the search box, the clear button
 * and the list, then calls load, which fetches the list for the current value of the search field.
 * The search method and the clear button update that field before they call load. Each reply
 * replaces the whole list; there is no paging. A tap also fires updateNewsPaperViews, whose result
 * is only logged.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.NewsPaperListAdapter;
import com.brinorel.moanews.custom.RecyclerTouchListener;
import com.brinorel.moanews.item.NewsPaperItem;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsPaperListActivity extends AppCompatActivity implements RecyclerTouchListener.OnItemClickListener {

    private final String TAG = this.getClass().getSimpleName();

    private Context context;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private NewsPaperListAdapter listAdapter;

    private View noData;
    /**
     * The term sent with each list request; only search and the clear button change it, not
     * typing.
     */
    String search = "";

    EditText searchNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newspaper_list);

        context = this;

        setView();
    }

    public void setView() {

        noData = findViewById(R.id.noData);

        searchNameEdit = findViewById(R.id.searchName);

        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                search = "";

                // The box must be emptied before search(), because search() reads the term back
                // from the box, not from this field.
                searchNameEdit.setText("");

                search();
            }
        });

        searchNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // identifier은 엔터키를 누를 때 3임
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                }
                // Returning true consumes every editor action, not only search, so the default IME
                // handling never runs for this box.
                return true;
            }
        });

        searchNameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void onTextChanged(CharSequence sequence, int start, int before, int count) {

            }
        });

        recyclerView = findViewById(R.id.list);
        layoutManager = new GridLayoutManager(this, 2/* 그리드 개수 */);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        if(listAdapter == null) {
            listAdapter = new NewsPaperListAdapter(context, R.layout.item_newspaper, new ArrayList<NewsPaperItem>());
        }
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, this));

        load();
    }

    private void search() {
        // Trimming means a term of only spaces is sent the same as an empty box.
        search = searchNameEdit.getText().toString().trim();
        // Focus is dropped and the keyboard hidden before loading, so the results are not covered.
        searchNameEdit.clearFocus();

        MyLog.d("======================= search " + search);

        EtcLib.getInstance().hideKeyboard(this);

        load();
    }

    private void load() {
        listNewsPaper();
    }

    // 신문사 리스트
    private void listNewsPaper() {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<NewsPaperItem>> call = service.listNewsPaper(search);
        call.enqueue(new Callback<ArrayList<NewsPaperItem>>() {
            @Override
            public void onResponse(Call<ArrayList<NewsPaperItem>> call, Response<ArrayList<NewsPaperItem>> response) {
                ArrayList<NewsPaperItem> itemList = response.body();
                if (response.isSuccessful() && itemList.size() > 0) {

                    noData.setVisibility(View.GONE); // 데이터 없음
                    // A non-empty reply replaces the old tiles and scrolls back to the first one,
                    // so a new search never opens part way down the list.
                    listAdapter.clear();
                    listAdapter.setItemList(itemList);

                    // recyclerView 위치 초기화
                    layoutManager.smoothScrollToPosition(recyclerView, null, 0);
                } else {
                    // A search that matches nothing must not leave the earlier tiles on screen.
                    listAdapter.clear();
                    noData.setVisibility(View.VISIBLE); // 데이터 없음
                }
            }

            @Override
            public void onFailure(Call<ArrayList<NewsPaperItem>> call, Throwable t) {
                // A failed request keeps the tiles already in the adapter and only makes the
                // no-data view visible.
                noData.setVisibility(View.VISIBLE); // 데이터 없음

                MyLog.d(TAG, "listNewsPaper 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    // 조회수 증가
    public void updateNewsPaperViews(int seq) {

        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // Nothing on screen depends on this reply; success and failure are only logged.
        Call<ResponseBody> call = service.updateNewsPaperViews(seq);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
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

    @Override
    public void onItemClick(View view, int position) {

        NewsPaperItem newsPaperItem = listAdapter.getItem(position);

        // The web view opens first and the view count is sent right after, without waiting for
        // either.
        GoLib.getInstance().goWebViewActivity(context, newsPaperItem.title, newsPaperItem.url);

        updateNewsPaperViews(newsPaperItem.seq);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }
}
