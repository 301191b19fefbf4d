/*
 * Lets the user pick news outlets of interest from a two-column grid and save the choice. onCreate
 * builds the grid with an empty adapter. listNewsWriter then fetches the outlets for this device
 * and hands them to the adapter through setList. A toolbar tap either toggles every check at once
 * or stores the adapter's selection string in preferences and sets a change flag on MainActivity.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ArticleWritingListAdapter;
import com.brinorel.moanews.item.ArticleWritingItem;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.lib.PrefLib;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsWriterSelectorActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();
    Context context;
    PrefLib prefLib;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ArticleWritingListAdapter listAdapter;
    /**
     * Tracks what the next select-all tap does. While true, the tap checks everything, and each
     * tap flips the value, so taps alternate between check all and uncheck all.
     */
    boolean isTotal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_writer_selector);

        context = this;
        prefLib = new PrefLib(context);

        setView();
    }


    public void setView() {
        findViewById(R.id.toolbarTotal).setOnClickListener(this);
        findViewById(R.id.toolbarSave).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        // Two columns per row.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with an empty list so the grid can show before the network reply arrives; setList
        // fills it later.
        listAdapter = new ArticleWritingListAdapter(context, R.layout.item_article_writer, Constant.TYPE_NEWS, new ArrayList<ArticleWritingItem>());
        recyclerView.setAdapter(listAdapter);

        listNewsWriter();
    }

    /**
     * The item list is set first so that setMyWriterList runs against the fetched items rather
     * than the empty starting list.
     */
    private void setList(ArrayList<ArticleWritingItem> itemList) {
        listAdapter.setItemList(itemList);
        listAdapter.setMyWriterList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbarTotal:
                if (isTotal) {
                    listAdapter.setTotalChecked(true);
                    isTotal = false;
                } else {
                    listAdapter.setTotalChecked(false);
                    isTotal = true;
                }
                break;
            case R.id.toolbarSave:
                String list = listAdapter.getWriterList();
                // The adapter's whole selection is saved as one string, replacing what was stored
                // before; MainActivity's static flag then records that the saved outlets changed.
                prefLib.setMyNewsWriter(list);
                MyToast.s(context, "나의 관심 뉴스사를 저장했습니다.");
                MainActivity.IS_CHANGED_NEWS_WRITER = true;
                break;
        }
    }

    private void listNewsWriter() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        // The list is requested for the current MainActivity.DEVICE_ID.
        Call<ArrayList<ArticleWritingItem>> call = service.listNewsWriter(MainActivity.DEVICE_ID);
        call.enqueue(new Callback<ArrayList<ArticleWritingItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleWritingItem>> call, Response<ArrayList<ArticleWritingItem>> response) {
                ArrayList<ArticleWritingItem> itemList = response.body();
                // Only a successful, non-empty reply replaces the adapter's items; otherwise the
                // grid keeps what it had, which is empty on the first load.
                if (response.isSuccessful()) {
                    if (itemList.size() > 0) {
                        setList(itemList);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleWritingItem>> call, Throwable t) {
                MyLog.d(TAG, "listNewsWriter 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

}
