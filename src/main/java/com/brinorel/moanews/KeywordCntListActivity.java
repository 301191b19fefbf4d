/*
 * Shows a two-column grid of keyword count items fetched from the remote service, but only while
 * the member's view-permission end date is set and DateLib reports it as in date. onCreate builds
 * the views and runs the first load. onResume refreshes the permission label and the point
 * display, and reloads only when MainActivity's permission-changed flag is set, which the purchase
 * screen does after a successful buy. The adapter is given UpdateHandler; a message whose what
 * field is a list index stores that item's keyword in MainActivity.CHANGED_KEYWORD and closes this
 * screen. All member state is read from MainActivity's shared member item.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.KeywordCntListAdapter;
import com.brinorel.moanews.item.KeywordCntItem;
import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.KeywordLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeywordCntListActivity
        extends AppCompatActivity {

    /**
     * Simple class name, used as the tag for every MyLog call in this activity.
     */
    private final String TAG = this.getClass().getSimpleName();
    Context context;
    TextView upKeywordText;
    RelativeLayout upKeywordButton;
    KeywordCntListAdapter listAdapter;
    GridLayoutManager layoutManager;
    RecyclerView recyclerView;
    /**
     * Built along with the activity object on the main thread, so the no-argument Handler binds to
     * that thread's looper and handleMessage runs on the UI thread.
     */
    UpdateHandler handler = new UpdateHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_cnt_list);
        context = this;
        setView();
    }

    public void setView() {
        upKeywordText = findViewById(R.id.upKeywordText);
        upKeywordButton = findViewById(R.id.upKeyword);

        // Opens the purchase screen, which can extend the end date and set the flag that onResume
        // checks.
        upKeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, KeywordCntListViewBuyActivity.class);
            }
        });


        recyclerView = findViewById(R.id.list);
        // Span count 2 lays the items out in two columns.
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Starts with an empty list; items arrive later through setItemList when the asynchronous
        // request succeeds.
        listAdapter = new KeywordCntListAdapter(context, R.layout.item_keyword_cnt, new ArrayList<KeywordCntItem>(), handler);
        recyclerView.setAdapter(listAdapter);

        // The first load runs here, so the list request is sent when the screen is created even
        // though onResume does not reload by itself.
        load();

    }

    /**
     * The label depends only on whether an end date is present, not on whether it has passed; the
     * date string is appended after either prefix.
     */
    private void setKeywordCnt() {
        String dateStr = MainActivity.getMemberItem().maxKeywordCntListViewDate;
        String msg ="";
        if(StringUtils.isBlank(dateStr)) {
            msg ="권한이 없습니다. 클릭하여 권한 구매 ";
        } else {
            msg = "조회 종료일 ";
        }
        upKeywordText.setText(msg+dateStr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setKeywordCnt();
        setPoint();
        // The flag is cleared before loading so that later resumes do not reload again until
        // another purchase sets it.
        if (MainActivity.IS_CHANGED_KEYWORDCNTLISTVIEW_PERMISSION) {
            MainActivity.IS_CHANGED_KEYWORDCNTLISTVIEW_PERMISSION = false;
            load();
        }
    }

    private void load() {
        String dateStr = MainActivity.getMemberItem().maxKeywordCntListViewDate;
        // Both checks must pass; otherwise only a toast is shown and any items already in the
        // adapter stay on screen.
        if(StringUtils.isBlank(dateStr) || (! DateLib.getInstance().isInDate(dateStr))) {
            MyToast.s(context, "조회 권한이 없습니다.");
        } else {
            listKeywordCnt();
        }

    }

    private void setPoint() {
        TextView point = findViewById(R.id.toolbarPoint);
        point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });
        point.setText(MainActivity.getMemberItem().point + " 모아");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void listKeywordCnt() {

        // The member's combined keyword string is sent with the device ID; the server decides
        // which counts come back.
        String keywordTotalStr = KeywordLib.getInstance().getNewsKeywordTotalStr();
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ArrayList<KeywordCntItem>> call = service.listKeywordCnt(MainActivity.DEVICE_ID, keywordTotalStr);
        call.enqueue(new Callback<ArrayList<KeywordCntItem>>() {
            @Override
            public void onResponse(Call<ArrayList<KeywordCntItem>> call, Response<ArrayList<KeywordCntItem>> response) {
                ArrayList<KeywordCntItem> list = response.body();
                // Only a successful, non-empty result replaces the adapter's items; an empty list
                // leaves the current items in place.
                if (response.isSuccessful() && list.size() > 0) {
                    listAdapter.setItemList(list);
                }
            }

            @Override
            public void onFailure(Call<ArrayList<KeywordCntItem>> call, Throwable t) {
                // A network failure is only logged, and the grid keeps whatever it showed before.
                MyLog.d(TAG, "listKeywordCnt 인터넷 연결을 확인해주세요!");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    /**
     * The index must be a valid adapter position. After finish, the previous screen can read the
     * chosen keyword from MainActivity.CHANGED_KEYWORD.
     */
    private void setSelectedKeyword(int index) {
        MainActivity.CHANGED_KEYWORD = listAdapter.getItem(index).keyword;
        finish();
    }

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message's what field carries the tapped item's index.
            setSelectedKeyword(msg.what);

        }
    }


}
