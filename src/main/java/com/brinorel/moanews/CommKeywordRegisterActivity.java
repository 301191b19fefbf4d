/*
 * Lets the user add keywords to the shared list MainActivity.commKeywordList, up to a limit, and
 * sends the list to the server whenever the screen pauses. The adapter shows that list in a
 * two-column grid. add appends to the list and then calls setList, so the grid and the "count/max"
 * label both refresh; a message from the adapter to UpdateHandler refreshes only the label. The
 * limit is read again on every setKeywordCnt call, which runs in onCreate before any tap can reach
 * add, and again on resume.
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

import com.brinorel.moanews.adapter.CommKeywordListAdapter;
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

public class CommKeywordRegisterActivity extends AppCompatActivity {
	private final String TAG = getClass().getSimpleName();

	Context context;

	TextView upKeywordText;

	EditText keywordEdit;

	RelativeLayout upKeywordButton;

	RecyclerView recyclerView;
	GridLayoutManager layoutManager;
	CommKeywordListAdapter listAdapter;

	/**
	 * Filled from CommonLib by setKeywordCnt. While it is 0 the check in add rejects every
	 * keyword, which is why setView ends with setList.
	 */
	private int MAX_COUNT = 0;

	UpdateHandler handler = new UpdateHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_keyword_register);
		context = this;

		setView();
	}

	public void setView() {
		upKeywordText = findViewById(R.id.upKeywordText);

		keywordEdit = findViewById(R.id.keyword);
		findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { add(); }
		});

		recyclerView = findViewById(R.id.list);
		layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Starts empty; setList right below gives it the shared list.
		listAdapter = new CommKeywordListAdapter(context, R.layout.item_keyword, new ArrayList<String>(), handler);
		recyclerView.setAdapter(listAdapter);

		setList();
	}

	private void setList() {
		// Called again after each add so the adapter picks up the new entry in the shared list.
		listAdapter.setItemList(MainActivity.commKeywordList);
		setKeywordCnt();
	}

	private void setKeywordCnt() {
		MAX_COUNT = CommonLib.getInstance().getMaxCommAlarmKeywordCnt(context);
		// With 3 keywords and a limit of 5 the label reads "최대 키워드 개수 3/5".
		upKeywordText.setText("최대 키워드 개수 " + listAdapter.getItemCount() + "/" + MAX_COUNT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setKeywordCnt();
		setPoint();
	}

	private void setPoint() {
		TextView view = findViewById(R.id.toolbarPoint);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoLib.getInstance().goActivity(context, BuyPointActivity.class);
			}
		});
		// Read again from MainActivity's member item on every resume, so the label is refreshed
		// after returning from BuyPointActivity.
		view.setText(MainActivity.getMemberItem().point + " 모아");
	}

	private void add() {
		// With a limit of 5 and 5 items shown, 5 >= 5 holds, so the toast names the limit and
		// nothing is added.
		if(listAdapter.getItemCount() >= MAX_COUNT) {
			String msg = "관심 키워드는 최대 " + MAX_COUNT + "개 까지만 등록이 가능합니다.";
			MyToast.s(context, msg);
			return;
		}

		// Trimmed, so spaces alone count as blank. No check is made for a keyword already in the
		// list, so the same word can be added twice.
		String keyword = keywordEdit.getText().toString().trim();
		if(StringUtils.isBlank(keyword)) {
			MyToast.s(context, "키워드를 먼저 입력해주세요!");
			return;
		}

		keywordEdit.clearFocus();
		EtcLib.getInstance().hideKeyboard(this);

		MainActivity.commKeywordList.add(keyword);

		MyToast.s(context, "관심 키워드를 등록했습니다.");
		keywordEdit.setText("");

		setList();

		// Raised after each successful add; nothing in this class lowers it.
		MainActivity.IS_CHANGED_COMM_KEYWORDLIST = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Every pause, including leaving for BuyPointActivity, sends the adapter's whole list as
        // one string, whether it changed or not.
        updateKeyword(MainActivity.DEVICE_ID, listAdapter.getKeywordList());
	}

    /**
     * The reply or failure is only logged; the local list stays as it is either way.
     */
    public void updateKeyword(String deviceId, String alarmKeyword) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateKeywordComm(deviceId, alarmKeyword);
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

	/**
	 * Given to the adapter. Any message it posts redoes the count label, and the message's
	 * contents are ignored.
	 */
	class UpdateHandler extends Handler {
		public UpdateHandler() { }

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setKeywordCnt();
		}
	}

}
