/*
 * Lets the user pick which shop writers to follow from a two-column grid, fetched once with the
 * device ID. onCreate builds PrefLib and calls setView, which sets up the grid and starts
 * listShopWriter. A non-empty reply goes through setList, which loads the rows and then the saved
 * selection. The toolbar's total button toggles all rows checked or unchecked. The save button
 * stores the adapter's writer string in preferences and raises a flag on MainActivity.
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

public class ShopWriterSelectorActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    Context context;

    ArticleWritingListAdapter listAdapter;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;

    PrefLib prefLib;
    /**
     * true means the next tap on the total button checks every row. Each tap flips it, so taps
     * alternate check-all and uncheck-all, starting with check-all.
     */
    boolean isTotal = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_writer_selector);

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
        listAdapter = new ArticleWritingListAdapter(context, R.layout.item_article_writer, Constant.TYPE_SHOP, new ArrayList<ArticleWritingItem>());

        recyclerView.setAdapter(listAdapter);

        listShopWriter();
    }

    private void setList(ArrayList<ArticleWritingItem> list) {
        // The rows are replaced first, and the saved selection is applied right after, on each new
        // list.
        listAdapter.setItemList(list);
        // 나의 관심에서 등록해둔 기자 세팅
        listAdapter.setMyWriterList();
    }

    private void listShopWriter() {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<ArticleWritingItem>> call = service.listShopWriter(MainActivity.DEVICE_ID);
        call.enqueue(new Callback<ArrayList<ArticleWritingItem>>() {
            @Override
            public void onResponse(Call<ArrayList<ArticleWritingItem>> call, Response<ArrayList<ArticleWritingItem>> response) {
                ArrayList<ArticleWritingItem> list = response.body();
                // Only a successful non-empty reply replaces the rows. Otherwise the grid keeps
                // what it had, which is empty on first load, and no message is shown.
                if (response.isSuccessful() && list.size() > 0) {
                    setList(list);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<ArticleWritingItem>> call, Throwable t) {
                // Failures are only logged; the grid stays as it was and nothing is retried.
                MyLog.d(TAG, "listNewsWriter 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.toolbarSave) {
            // The selection is read from the adapter as a single string and overwrites the value
            // stored in PrefLib.
            String writerList = listAdapter.getWriterList();
            prefLib.setMyShopWriter(writerList);
            MyToast.s(context, "나의 관심 알뜰구매 저장했습니다.");
            // 알뜰구매 메인의 나의 관심 알뜰구매 업데이트를 위한 셋팅값
            MainActivity.IS_CHANGED_SHOP_WRITER = true;
        } else if (id == R.id.toolbarTotal) {
            if (isTotal) {
                listAdapter.setTotalChecked(true);
                isTotal = false;
            } else {
                listAdapter.setTotalChecked(false);
                isTotal = true;
            }
        }
    }
}
