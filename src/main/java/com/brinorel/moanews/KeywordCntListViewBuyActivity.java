/*
 * Sells months of the keyword count view permission for points. The spinner fills buyCnt from the
 * buyCnt string-array resource. The buy button computes a cost of 300 points per month, checks it
 * against the locally cached balance, and computes the new end date from the current one with
 * DateLib. It then asks for confirmation in a dialog and sends the purchase. On success the shared
 * member item is updated in place and MainActivity's change flags are set, so other screens
 * refresh their point display and reload the keyword count list.
 */
package com.brinorel.moanews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.brinorel.moanews.lib.DateLib;
import com.brinorel.moanews.lib.GoLib;
import com.brinorel.moanews.lib.MyLog;
import com.brinorel.moanews.lib.MyToast;
import com.brinorel.moanews.remote.RemoteService;
import com.brinorel.moanews.remote.ServiceGenerator;

import okhttp3.ResponseBody;

import org.parceler.apache.commons.lang.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeywordCntListViewBuyActivity
        extends AppCompatActivity
        implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private final String TAG = this.getClass().getSimpleName();
    Context context;
    TextView dateText;
    Button buyButton;
    /**
     * A raw ArrayAdapter over the resource strings; onItemSelected reads the selected entry back
     * as a String.
     */
    ArrayAdapter spinnerAdapter;
    /**
     * Number of months to buy; it stays 0 until the spinner reports a selection.
     */
    int buyCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyword_cnt_list_view_buy);
        context = this;
        setView();
    }

    public void setView() {

        dateText = findViewById(R.id.date);
        buyButton = findViewById(R.id.buy);
        buyButton.setOnClickListener(this);

        setSpinner();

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

    private void setDate() {
        // A blank end date is shown as a placeholder word instead of an empty field.
        if (StringUtils.isBlank(MainActivity.getMemberItem().maxKeywordCntListViewDate)) {
            dateText.setText("없음");
        } else {
            dateText.setText(MainActivity.getMemberItem().maxKeywordCntListViewDate);
        }
    }

    private void setSpinner() {

        Spinner spinner = findViewById(R.id.buyCntList);
        spinnerAdapter = ArrayAdapter.createFromResource(context, R.array.buyCnt, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both values are refreshed on every resume, because the point balance can change in
        // BuyPointActivity while this screen is paused.
        setDate();
        setPoint();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buy) {
            showDialogBuy();
        }
    }

    private void showDialogBuy() {

        int point = MainActivity.getMemberItem().point;
        // Cost is 300 points per month; for example, 3 months needs 900, and with a cached balance
        // of 800 the toast is shown and no dialog opens.
        int needPoint = buyCnt * 300;

        if (needPoint > point) {
            MyToast.s(context, "포인트가 부족합니다.");
            return;
        }
        // The new end date is computed once, before the dialog. The same string is shown to the
        // user, sent to the server and stored locally on success.
        String toDate = DateLib.getInstance().getAfterMonthYmd(MainActivity.getMemberItem().maxKeywordCntListViewDate, buyCnt);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("조회 권한 " + buyCnt + "개월 ( " + needPoint + " 모아, "
                        + toDate + "까지) 를 구매하시겠습니까?"
                )
                .setNegativeButton("아니오", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The negative button does nothing; the dialog simply closes.
                        ;
                    }
                })
                .setPositiveButton("네", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Uses the month count, cost and date computed when the dialog was built,
                        // not any later spinner change.
                        updateMemberKeywordCntListViewBuy(MainActivity.DEVICE_ID, buyCnt, needPoint, toDate);
                    }
                })
                .create();
        builder.show();

    }

    public void updateMemberKeywordCntListViewBuy(String deviceId, int buyCnt, int needPoint, String toDate) {
        RemoteService service = ServiceGenerator.createService(RemoteService.class);
        Call<ResponseBody> call = service.updateMemberKeywordCntListViewBuy(deviceId, buyCnt, needPoint, toDate);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // The local member item is updated to match the request instead of being
                    // fetched again from the server.
                    MainActivity.getMemberItem().maxKeywordCntListViewDate = toDate;
                    MainActivity.getMemberItem().point -= needPoint;
                    MainActivity.IS_CHANGED_POINT = true;
                    // KeywordCntListActivity reads and clears this flag in onResume, then reloads
                    // its list.
                    MainActivity.IS_CHANGED_KEYWORDCNTLISTVIEW_PERMISSION = true;
                    MyToast.s(context, "조회 권한 종료일이 "+toDate+"로 변경되었습니다.");
                    setDate();
                    setPoint();
                } else {
                    // A non-successful HTTP status leaves all local state unchanged.
                    MyToast.s(context, "오류가 발생했습니다.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is only logged; no toast is shown and no local state
                // changes.
                MyLog.d(TAG, "no internet connectivity");
                MyLog.d(TAG, t.toString());
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String val = (String) spinnerAdapter.getItem(position);
        try {
            // An entry such as "3" gives 3 months; an entry that does not parse as an integer
            // falls back to 1.
            buyCnt = Integer.parseInt(val);
        } catch (Exception e) {
            buyCnt = 1;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
