/*
 * Shows the community writers fetched from the server in a two-column grid and lets the user pick
 * some of them. The save button stores the adapter's selection in preferences and raises
 * MainActivity's changed flag. The total button toggles between checking and clearing every
 * writer.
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

public class CommWriterSelectorActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    Context context;
    RecyclerView recyclerView;
    ArticleWritingListAdapter listAdapter;
    GridLayoutManager layoutManager;

    PrefLib prefLib;

    /**
     * When true, the next press of the total button checks every writer; each press flips it.
     */
    boolean isTotal = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_writer_selector);

        context = this;
        prefLib = new PrefLib(context);

        setView();
    }

    public void setView() {
        findViewById(R.id.toolbarTotal).setOnClickListener(this);
        findViewById(R.id.toolbarSave).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given the community type, so it works on the community writer list.
        listAdapter = new ArticleWritingListAdapter(context, R.layout.item_article_writer, Constant.TYPE_COMM, new ArrayList<>());
        recyclerView.setAdapter(listAdapter);
        listCommWriter();
    }

    /**
     * setMyWriterList runs after setItemList, once the fetched items are in place.
     */
    private void setList(ArrayList<ArticleWritingItem> list) {
        listAdapter.setItemList(list);
        listAdapter.setMyWriterList();
    }

    private void listCommWriter() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleWritingItem>> call = service.listCommWriter(MainActivity.DEVICE_ID);
        call.enqueue(new Callback<ArrayList<ArticleWritingItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleWritingItem>> call, Response<ArrayList<ArticleWritingItem>> response) {
                ArrayList<ArticleWritingItem> list = response.body();
                // A successful reply with no writers leaves the grid empty.
                if (response.isSuccessful() && list.size() > 0) {
                    setList(list);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleWritingItem>> call, Throwable t) {
                MyLog.d(TAG, "listNewsWriter 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbarSave:
                // The adapter turns the current selection into one string, which is stored as the
                // user's community writers.
                String writerList = listAdapter.getWriterList();
                prefLib.setMyCommWriter(writerList);
                MyToast.s(context, "나의 관심 커뮤니티를 저장했습니다.");
                // Raises the flag on MainActivity so that other code can see the writer selection
                // changed.
                MainActivity.IS_CHANGED_COMM_WRITER = true;
                break;

            case R.id.toolbarTotal:
                if (isTotal) {
                    // 전체 선택
                    listAdapter.setTotalChecked(true);
                    isTotal = false;
                } else {
                    // 전체 해제
                    listAdapter.setTotalChecked(false);
                    isTotal = true;
                }

                break;
        }
    }
}
