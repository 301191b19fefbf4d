/*
 * Manages the member's shop keywords, shown in a two-column grid backed by
 * MainActivity.shopKeywordList. Adding a keyword checks the current limit and rejects blank input,
 * then appends to the shared list, refreshes the grid and sets a change flag. The adapter receives
 * an UpdateHandler that recalculates the counter whenever it gets a message. onResume refreshes
 * the counter and points, and onPause sends the adapter's keyword list string to the server.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinorel.moanews.adapter.ShopKeywordListAdapter;
import com.brinorel.moanews.lib.CommonLib;
import com.brinorel.moanews.lib.EtcLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopKeywordRegisterActivity extends AppCompatActivity {
    private final String TAG = this.getClass().getSimpleName();
    Context context;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ShopKeywordListAdapter listAdapter;
    RelativeLayout upKeywordButton;
    TextView upKeywordText;
    /**
     * Limit taken from CommonLib. It is re-read every time setKeywordCnt runs and is 0 before the
     * first call.
     */
    private int MAX_COUNT = 0;

    /**
     * Created along with the activity, so its messages are handled on the thread the activity was
     * built on.
     */
    UpdateHandler handler = new UpdateHandler();
    EditText keywordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_keyword_register);
        context = this;
        setView();
    }

    public void setView() {
        upKeywordText = findViewById(R.id.upKeywordText);
        upKeywordButton = findViewById(R.id.upKeyword);
        upKeywordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GoLib.getInstance().goActivity(context, ShopKeywordCntUpActivity.class);
            }
        });

        keywordEdit = findViewById(R.id.keyword);
        findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add();
            }
        });

        recyclerView = findViewById(R.id.list);
        layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter starts empty, gets the handler so it can request a counter refresh, and is
        // filled by setList.
        listAdapter = new ShopKeywordListAdapter(context, R.layout.item_keyword, new ArrayList<String>(), handler);
        recyclerView.setAdapter(listAdapter);

        setList();
    }

    private void setList() {
        // The counter reads its item count from the adapter, so setItemList must run before
        // setKeywordCnt.
        listAdapter.setItemList(MainActivity.shopKeywordList);
        setKeywordCnt();
    }

    /**
     * 키워드 갯수를 표시해줌
     */
    private void setKeywordCnt() {
        // Re-reading the limit here lets a limit raised on ShopKeywordCntUpActivity show up when
        // onResume runs on return.
        MAX_COUNT = CommonLib.getInstance().getMaxShopAlarmKeywordCnt(context);
        upKeywordText.setText("최대 키워드 개수 " + listAdapter.getItemCount() + "/" + MAX_COUNT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setKeywordCnt();
        setPoint();
    }

    private void setPoint() {
        TextView point_count = findViewById(R.id.toolbarPoint);
        point_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 포인트 구매창으로 넘어간다.
                GoLib.getInstance().goActivity(context, BuyPointActivity.class);
            }
        });
        point_count.setText(MainActivity.getMemberItem().point + " 모아");
    }

    /**
     * 키워드 등록함
     */
    private void add() {
        // The adapter count is compared with the limit. With 5 keywords and a limit of 5 the add
        // is refused, and a limit of 0 refuses every add.
        if (listAdapter.getItemCount() >= MAX_COUNT) {
            MyToast.s(context, "관심 키워드는 최대 " + MAX_COUNT + "개 까지만 등록이 가능합니다.");
            return;
        }

        String keyword = keywordEdit.getText().toString().trim();
        if (StringUtils.isBlank(keyword)) {
            MyToast.s(context, "키워드를 먼저 입력해주세요!");
            return;
        }
        keywordEdit.clearFocus();
        EtcLib.getInstance().hideKeyboard(this);

        // The keyword is appended to the shared list even if it is already there; setList then
        // pushes the list to the grid and updates the counter.
        MainActivity.shopKeywordList.add(keyword);
        MyToast.s(context, "관심 키워드를 등록했습니다.");
        keywordEdit.setText("");
        setList();
        // The flag records that the shared keyword list changed, for MainActivity to read.
        MainActivity.IS_CHANGED_SHOP_KEYWORDLIST = true;
    }

    @Override
    protected void onPause() {
        // The keyword list is sent on every pause, including when the user opens the limit-upgrade
        // or point screens.
        super.onPause();
        // 뒤로 가거나 종료시 키워드를 서버로 보내준다.
        updateKeyword(MainActivity.DEVICE_ID, listAdapter.getKeywordList());
    }

    public void updateKeyword(String deviceId, String keywordlist) {
        ServiceGenerator.createService(RemoteService.class).updateKeywordShop(deviceId, keywordlist)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // A successful response only logs its body; a failed request is only
                            // logged as well.
                            MyLog.d(TAG, "success " + response.body().toString());
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Log error here since request failed
                        MyLog.d(TAG, "no internet connectivity");
                        MyLog.d(TAG, t.toString());
                    }
                });
    }

    class UpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message that reaches the handler simply recomputes the limit and redraws the
            // count from the adapter.
            setKeywordCnt();
        }
    }
}
